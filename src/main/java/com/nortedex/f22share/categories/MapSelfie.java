package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The route of the workout drawn over a photo the user chooses (at first the image the app
 * supplies, if any), with its stats. The share styles grid lists it only for a route over 20 m.
 */
public class MapSelfie extends AbstractCategory implements IImageable {
	// The photo the user chose; the image of the app until then
	private Bitmap photo;

	public MapSelfie(ParamsObject paramsObject) {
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
		return context.getString(R.string.category_name_map_selfie);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new MapSelfieImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public Bitmap setImage(Bitmap image) {
		photo = image;
		((MapSelfieImageGenerator) mImageGenerator).showPhoto();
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

	public static final Parcelable.Creator<MapSelfie> CREATOR = new Parcelable.Creator<MapSelfie>() {
		public MapSelfie createFromParcel(Parcel in) {
			return new MapSelfie(in);
		}

		public MapSelfie[] newArray(int size) {
			return new MapSelfie[size];
		}
	};

	private MapSelfie(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class MapSelfieImageGenerator extends StatsImageGenerator {

		MapSelfieImageGenerator(Context context) {
			super(context, MapSelfie.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_map_background));
			route = drawRoute(paramsObject.getRouteArray(), ContextCompat.getColor(context, R.color.sharekit_route));
			setTitle(context.getString(R.string.category_title_map));
			setStatsText(getStatsLine(context, paramsObject));
			showPhoto();
		}

		private Bitmap route;

		/**
		 * The photo cropped to a square with the route over it, or the route alone.
		 */
		void showPhoto() {
			if (photo == null && !TextUtils.isEmpty(paramsObject.getUserImage())) {
				photo = ImageUtils.modifyOrientation(paramsObject.getUserImage());
			}
			if (photo == null) {
				setImage(route);
				return;
			}
			Bitmap picture = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(picture);
			int side = Math.min(photo.getWidth(), photo.getHeight());
			int left = (photo.getWidth() - side) / 2;
			int top = (photo.getHeight() - side) / 2;
			canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side),
					new Rect(0, 0, IMAGE_SIZE, IMAGE_SIZE), null);
			canvas.drawBitmap(route, 0, 0, null);
			setImage(picture);
		}
	}
}
