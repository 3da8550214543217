package com.nortedex.f22share.categories;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Where the workout took place: the place where the route starts (looked up online), with the
 * stats. The share styles grid lists it only for a route over 20 m.
 */
public class Location extends StatsCategory {

	public Location(ParamsObject paramsObject) {
		super(paramsObject);
	}

	@Override
	public boolean shouldAppear() {
		return hasRoute();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_location);
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setBackgroundColorResource(R.color.sharekit_location_background);
		picture.setTitle(R.string.category_title_location);
		picture.setMainText(getPlaceName(context, paramsObject.getRouteArray().get(0)));
	}

	/**
	 * "Town, Country" of the point, or its coordinates when no place is found.
	 */
	private static String getPlaceName(Context context, LocationPoint point) {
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

	public static final Parcelable.Creator<Location> CREATOR = creator(Location.class, Location::new);

	private Location(Parcel in) {
		super(in);
	}
}
