package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * A photo the user chooses (at first the image the app supplies, if any) in black and white,
 * with the stats of the workout.
 */
public class PhotoFilter extends StatsCategory implements IImageable {
	public PhotoFilter(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_photo_filter);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_image_background);
		Bitmap photo = getPhoto();
		if (photo != null) {
			picture.setImage(StatsImageGenerator.toBlackAndWhite(photo));
		}
	}

	public static final Parcelable.Creator<PhotoFilter> CREATOR = creator(PhotoFilter.class, PhotoFilter::new);

	private PhotoFilter(Parcel in) {
		super(in);
	}
}
