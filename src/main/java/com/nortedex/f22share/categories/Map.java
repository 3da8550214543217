package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The route of the workout drawn as a line, with its stats. The share styles grid lists it only
 * for a route over 20 m.
 */
public class Map extends StatsCategory {

	public Map(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public boolean shouldAppear() {
		return hasRoute();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_map);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_map_background);
		picture.setImage(drawPicture(context));
		picture.setTitle(R.string.category_title_map);
	}

	/**
	 * The route drawn as a line.
	 */
	Bitmap drawPicture(Context context) {
		return StatsImageGenerator.drawRoute(paramsObject.getRouteArray(),
				ContextCompat.getColor(context, R.color.sharekit_route));
	}

	public static final Parcelable.Creator<Map> CREATOR = creator(Map.class, Map::new);

	Map(Parcel in) {
		super(in);
	}
}
