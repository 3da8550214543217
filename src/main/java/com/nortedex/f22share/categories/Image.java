/*
 * Share style built on the image file the app supplies: StatsCategory draws the workout stats, and
 * fill adds a fixed background colour plus that image, turned upright by its EXIF orientation.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The image the app supplies, with the stats of the workout. Listed only when the app supplies
 * one.
 */
public class Image extends StatsCategory {

	public Image(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public boolean shouldAppear() {
		// TextUtils.isEmpty is true for both null and "", so the style is listed only when a
		// non-empty image path was supplied.
		return !TextUtils.isEmpty(paramsObject.getUserImage());
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_image);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_image_background);
		// The path is decoded on every render, and ImageUtils.modifyOrientation returns null when
		// the file can't be decoded as a picture.
		picture.setImage(ImageUtils.modifyOrientation(paramsObject.getUserImage()));
	}

	/**
	 * Rebuilds instances from a parcel through the parent's creator helper, which is how the edit
	 * screen gets its copy from the intent extra.
	 */
	public static final Parcelable.Creator<Image> CREATOR = creator(Image.class, Image::new);

	private Image(Parcel in) {
		super(in);
	}
}
