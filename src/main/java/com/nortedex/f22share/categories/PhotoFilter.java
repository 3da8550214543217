package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * A photo the user chooses (at first the image the app supplies, if any) in black and white,
 * with the stats of the workout.
 */
public class PhotoFilter extends AbstractCategory implements IImageable {
	// The photo the user chose; the image of the app until then
	private Bitmap photo;

	public PhotoFilter(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_photo_filter);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new PhotoFilterImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public Bitmap setImage(Bitmap image) {
		photo = image;
		((PhotoFilterImageGenerator) mImageGenerator).showPhoto();
		return mImageGenerator.generateImage();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialize parent values
		super.writeToParcel(dest, flags);

		StatsImageGenerator.writeParams(dest, paramsObject);
	}

	public static final Parcelable.Creator<PhotoFilter> CREATOR = new Parcelable.Creator<PhotoFilter>() {
		public PhotoFilter createFromParcel(Parcel in) {
			return new PhotoFilter(in);
		}

		public PhotoFilter[] newArray(int size) {
			return new PhotoFilter[size];
		}
	};

	private PhotoFilter(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class PhotoFilterImageGenerator extends StatsImageGenerator {

		PhotoFilterImageGenerator(Context context) {
			super(context, PhotoFilter.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_image_background));
			setStatsText(getStatsLine(context, paramsObject));
			showPhoto();
		}

		void showPhoto() {
			if (photo == null && !TextUtils.isEmpty(paramsObject.getUserImage())) {
				photo = ImageUtils.modifyOrientation(paramsObject.getUserImage());
			}
			if (photo != null) {
				setImage(toBlackAndWhite(photo));
			}
		}
	}
}
