/*
 * Shows the workout's weight as the main text, with reps and duration replacing the default stats
 * line, on a fixed background colour. It is offered only when hasWeight holds, that is, for a
 * weight of at least 0.1, so a weight of 0 leaves it out of the list.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The weight lifted in the workout, with the reps and the duration. Listed only when there is a
 * weight.
 */
public class WeightCategory extends StatsCategory {

	public WeightCategory(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public boolean shouldAppear() {
		return hasWeight();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_weight);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_weight_background);
		picture.setTitle(R.string.category_title_weight);
		picture.showWeight(paramsObject.getWeight());
	}

	public static final Parcelable.Creator<WeightCategory> CREATOR = creator(WeightCategory.class, WeightCategory::new);

	private WeightCategory(Parcel in) {
		super(in);
	}
}
