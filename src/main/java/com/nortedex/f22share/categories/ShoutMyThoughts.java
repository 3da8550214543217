/*
 * Shows the user's typed text as the main text in curly quotes, on a fixed background colour, with
 * the stats line StatsImageGenerator builds left as it is. It is rebuilt from a Parcel through the
 * shared creator.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * What the user wants to shout, big and in quotes, with the stats of the workout below.
 */
public class ShoutMyThoughts extends StatsCategory implements ITextable {
	public ShoutMyThoughts(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_shout_my_thoughts);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_shout_background);
		// When nothing has been typed, getText supplies the default string, so the quotes wrap
		// that instead.
		picture.setMainText("\u201C" + getText(context, R.string.category_shout_default) + "\u201D");
	}

	public static final Parcelable.Creator<ShoutMyThoughts> CREATOR = creator(ShoutMyThoughts.class, ShoutMyThoughts::new);

	private ShoutMyThoughts(Parcel in) {
		super(in);
	}
}
