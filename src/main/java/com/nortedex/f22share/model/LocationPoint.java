package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of the route shared with the share kit. Point type 1 marks a point recorded while the
 * workout was paused or excluded; a segment between two such points is not part of the route.
 */
public class LocationPoint implements Parcelable {
	private double latitude;
	private double longitude;
	private int pointType;

	public LocationPoint(double latitude, double longitude, int pointType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.pointType = pointType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getPointType() {
		return pointType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(pointType);
	}

	public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
		public LocationPoint createFromParcel(Parcel in) {
			return new LocationPoint(in.readDouble(), in.readDouble(), in.readInt());
		}

		public LocationPoint[] newArray(int size) {
			return new LocationPoint[size];
		}
	};
}
