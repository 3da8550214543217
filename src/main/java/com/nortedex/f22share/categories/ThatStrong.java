package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * How much was lifted in all (weight times reps). Listed only when there is a weight.
 */
public class ThatStrong extends AbstractCategory {

	public ThatStrong(ParamsObject paramsObject) {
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
		return context.getString(R.string.category_name_that_strong);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new ThatStrongImageGenerator(context);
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

	public static final Parcelable.Creator<ThatStrong> CREATOR = new Parcelable.Creator<ThatStrong>() {
		public ThatStrong createFromParcel(Parcel in) {
			return new ThatStrong(in);
		}

		public ThatStrong[] newArray(int size) {
			return new ThatStrong[size];
		}
	};

	private ThatStrong(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class ThatStrongImageGenerator extends StatsImageGenerator {

		ThatStrongImageGenerator(Context context) {
			super(context, ThatStrong.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_that_strong_background));
			setTitle(context.getString(R.string.category_title_that_strong));
			// A set without reps counts once
			double total = paramsObject.getWeight() * Math.max(1, paramsObject.getReps());
			setMainText(getWeightText(context, total, paramsObject.isMeasurementUnitMetric()));
			setStatsText(getRepsAndDurationLine(context, paramsObject));
		}
	}
}
