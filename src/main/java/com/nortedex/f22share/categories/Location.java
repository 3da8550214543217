package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where the workout took place: the place where the route starts (looked up online), with the
 * stats. The share styles grid lists it only for a route over 20 m.
 */
public class Location extends AbstractCategory {

	public Location(ParamsObject paramsObject) {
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
		return context.getString(R.string.category_name_location);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new LocationImageGenerator(context);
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

	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	private Location(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class LocationImageGenerator extends StatsImageGenerator {

		LocationImageGenerator(Context context) {
			super(context, Location.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_location_background));
			setTitle(context.getString(R.string.category_title_location));
			setMainText(getPlaceName(context, paramsObject.getRouteArray().get(0)));
			setStatsText(getStatsLine(context, paramsObject));
		}

		/**
		 * "Town, Country" of the point, or its coordinates when no place is found.
		 */
		private String getPlaceName(Context context, LocationPoint point) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					String place = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
					if (place != null && address.getCountryName() != null) {
						return place + ", " + address.getCountryName();
					} else if (place != null || address.getCountryName() != null) {
						return place != null ? place : address.getCountryName();
					}
				}
			} catch (IOException e) {
				// No service or no network: the coordinates are shown instead
			}
			return String.format(Locale.US, "%.4f, %.4f", point.getLatitude(), point.getLongitude());
		}
	}
}
