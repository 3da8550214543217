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
 * The image the app supplies, with the stats of the workout. Listed only when the app supplies
 * one.
 */
public class Image extends AbstractCategory {

	public Image(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return !TextUtils.isEmpty(paramsObject.getUserImage());
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_image);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new ImageImageGenerator(context);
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

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	private Image(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class ImageImageGenerator extends StatsImageGenerator {

		ImageImageGenerator(Context context) {
			super(context, Image.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_image_background));
			setImage(ImageUtils.modifyOrientation(paramsObject.getUserImage()));
			setStatsText(getStatsLine(context, paramsObject));
		}
	}
}
