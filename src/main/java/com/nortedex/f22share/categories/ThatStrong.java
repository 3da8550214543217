package com.nortedex.f22share.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * How much was lifted in all (weight times reps). Listed only when there is a weight.
 */
public class ThatStrong extends StatsCategory {

	public ThatStrong(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public boolean shouldAppear() {
		return hasWeight();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_that_strong);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_that_strong_background);
		picture.setTitle(R.string.category_title_that_strong);
		// A set without reps counts once
		double total = paramsObject.getWeight() * Math.max(1, paramsObject.getReps());
		picture.showWeight(total);
	}

	public static final Parcelable.Creator<ThatStrong> CREATOR = creator(ThatStrong.class, ThatStrong::new);

	private ThatStrong(Parcel in) {
		super(in);
	}
}
