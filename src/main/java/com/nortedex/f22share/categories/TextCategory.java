/*
 * Puts the user's typed text in the title, or a default string until something is typed. The
 * distance (or duration) is the main text, on a fixed background colour. Each setText call refills
 * and rerenders through StatsCategory.redraw.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * A title the user types over the distance (or duration) and stats of the workout.
 */
public class TextCategory extends StatsCategory implements ITextable {
	public TextCategory(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_text);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_text_background);
		picture.showDistanceOrDuration();
		picture.setTitle(getText(context, R.string.category_text_default));
	}

	public static final Parcelable.Creator<TextCategory> CREATOR = creator(TextCategory.class, TextCategory::new);

	private TextCategory(Parcel in) {
		super(in);
	}
}
