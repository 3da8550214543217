package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The route of the workout drawn over a photo the user chooses (at first the image the app
 * supplies, if any), with its stats. The share styles grid lists it only for a route over 20 m.
 */
public class MapSelfie extends Map implements IImageable {

	public MapSelfie(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_map_selfie);
	}

	/**
	 * The photo cropped to a square with the route over it, or the route alone.
	 */
	@Override
	Bitmap drawPicture(Context context) {
		Bitmap route = super.drawPicture(context);
		Bitmap photo = getPhoto();
		if (photo == null) {
			return route;
		}
		int size = StatsImageGenerator.IMAGE_SIZE;
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		int side = Math.min(photo.getWidth(), photo.getHeight());
		int left = (photo.getWidth() - side) / 2;
		int top = (photo.getHeight() - side) / 2;
		canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), null);
		canvas.drawBitmap(route, 0, 0, null);
		return picture;
	}

	public static final Parcelable.Creator<MapSelfie> CREATOR = creator(MapSelfie.class, MapSelfie::new);

	private MapSelfie(Parcel in) {
		super(in);
	}
}
