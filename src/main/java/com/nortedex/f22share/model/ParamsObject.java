/*
 * Carries the workout being shared, and the app sharing it, between components as a Parcelable; it
 * is filled field by field through setters on an empty instance. writeToParcel and the private
 * Parcel constructor must keep the same field order, because a Parcel holds values without names.
 * A field added to one and not the other shifts every later read. StatsCategory writes the fields
 * from weight to userImage in this same order.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Everything the share kit knows about the workout being shared: the app that shares it, where in
 * the app the share started, the workout's stats and route, and an image the app supplies.
 */
public class ParamsObject implements Parcelable {
	private String appName;
	private String appIdentifier;
	private String locationIdentifier;
	private String locationName;
	/**
	 * StatsImageGenerator passes this resource ID on as the logo of the rendered picture; it is 0
	 * until set.
	 */
	private int appLogoResourceID;

	// kg
	private double weight;
	private int reps;
	/**
	 * StatsImageGenerator shows a duration only from 1000 ms upward, so anything under a second is
	 * left out of the stats lines.
	 */
	private long durationInMillis;
	// km when the measurement unit is metric, miles otherwise
	private double distanceInLongUnits;
	/**
	 * Only a value above 0 reaches the stats line.
	 */
	private int calories;
	/**
	 * Chooses both the distance label (km or mi) and the weight label (kg or lbs) in
	 * StatsImageGenerator. It is parcelled as an int, with 1 meaning metric.
	 */
	private boolean isMeasurementUnitMetric;

	/**
	 * StatsCategory.hasRoute and StatsImageGenerator.drawRoute check it through
	 * Utils.isValidArrayListAndHasValue before using it.
	 */
	private ArrayList<LocationPoint> routeArray;
	// Path of the image the app supplies, may be null
	private String userImage;

	/**
	 * Every field starts at its Java default (null, 0 or false) until its setter runs.
	 */
	public ParamsObject() {
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public void setAppIdentifier(String appIdentifier) {
		this.appIdentifier = appIdentifier;
	}

	public String getLocationIdentifier() {
		return locationIdentifier;
	}

	public void setLocationIdentifier(String locationIdentifier) {
		this.locationIdentifier = locationIdentifier;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public int getAppLogoResourceID() {
		return appLogoResourceID;
	}

	public void setAppLogoResourceID(int appLogoResourceID) {
		this.appLogoResourceID = appLogoResourceID;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getReps() {
		return reps;
	}

	public void setReps(int reps) {
		this.reps = reps;
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	public void setDurationInMillis(long durationInMillis) {
		this.durationInMillis = durationInMillis;
	}

	public double getDistanceInLongUnits() {
		return distanceInLongUnits;
	}

	public void setDistanceInLongUnits(double distanceInLongUnits) {
		this.distanceInLongUnits = distanceInLongUnits;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public boolean isMeasurementUnitMetric() {
		return isMeasurementUnitMetric;
	}

	public void setIsMeasurementUnitMetric(boolean isMeasurementUnitMetric) {
		this.isMeasurementUnitMetric = isMeasurementUnitMetric;
	}

	public ArrayList<LocationPoint> getRouteArray() {
		return routeArray;
	}

	public void setRouteArray(ArrayList<LocationPoint> routeArray) {
		this.routeArray = routeArray;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appName);
		dest.writeString(appIdentifier);
		dest.writeString(locationIdentifier);
		dest.writeString(locationName);
		dest.writeInt(appLogoResourceID);
		dest.writeDouble(weight);
		dest.writeInt(reps);
		dest.writeLong(durationInMillis);
		dest.writeDouble(distanceInLongUnits);
		dest.writeInt(calories);
		dest.writeInt(isMeasurementUnitMetric ? 1 : 0);
		// Each LocationPoint is written through its own writeToParcel, and createTypedArrayList
		// rebuilds them with LocationPoint.CREATOR.
		dest.writeTypedList(routeArray);
		dest.writeString(userImage);
	}

	public static final Parcelable.Creator<ParamsObject> CREATOR = new Parcelable.Creator<ParamsObject>() {
		public ParamsObject createFromParcel(Parcel in) {
			return new ParamsObject(in);
		}

		public ParamsObject[] newArray(int size) {
			return new ParamsObject[size];
		}
	};

	private ParamsObject(Parcel in) {
		appName = in.readString();
		appIdentifier = in.readString();
		locationIdentifier = in.readString();
		locationName = in.readString();
		appLogoResourceID = in.readInt();
		weight = in.readDouble();
		reps = in.readInt();
		durationInMillis = in.readLong();
		distanceInLongUnits = in.readDouble();
		calories = in.readInt();
		// Any int other than 1 reads back as not metric.
		isMeasurementUnitMetric = in.readInt() == 1;
		routeArray = in.createTypedArrayList(LocationPoint.CREATOR);
		userImage = in.readString();
	}
}
