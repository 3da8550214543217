package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The weight lifted in the workout, with the reps and the duration. Listed only when there is a
 * weight.
 */
public class WeightCategory extends AbstractCategory {

	public WeightCategory(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return paramsObject.getWeight() >= 0.1;
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_weight);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new WeightCategoryImageGenerator(context);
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

	public static final Parcelable.Creator<WeightCategory> CREATOR = new Parcelable.Creator<WeightCategory>() {
		public WeightCategory createFromParcel(Parcel in) {
			return new WeightCategory(in);
		}

		public WeightCategory[] newArray(int size) {
			return new WeightCategory[size];
		}
	};

	private WeightCategory(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class WeightCategoryImageGenerator extends StatsImageGenerator {

		WeightCategoryImageGenerator(Context context) {
			super(context, WeightCategory.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_weight_background));
			setTitle(context.getString(R.string.category_title_weight));
			setMainText(getWeightText(context, paramsObject.getWeight(), paramsObject.isMeasurementUnitMetric()));
			setStatsText(getRepsAndDurationLine(context, paramsObject));
		}
	}
}
