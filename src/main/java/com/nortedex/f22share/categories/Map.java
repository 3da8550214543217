package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The route of the workout drawn as a line, with its stats. The share styles grid lists it only
 * for a route over 20 m.
 */
public class Map extends AbstractCategory {

	public Map(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return Utils.isValidArrayListAndHasValue(paramsObject.getRouteArray());
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_map);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new MapImageGenerator(context);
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

	public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
		public Map createFromParcel(Parcel in) {
			return new Map(in);
		}

		public Map[] newArray(int size) {
			return new Map[size];
		}
	};

	private Map(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class MapImageGenerator extends StatsImageGenerator {

		MapImageGenerator(Context context) {
			super(context, Map.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_map_background));
			setImage(drawRoute(paramsObject.getRouteArray(), ContextCompat.getColor(context, R.color.sharekit_route)));
			setTitle(context.getString(R.string.category_title_map));
			setStatsText(getStatsLine(context, paramsObject));
		}
	}
}
