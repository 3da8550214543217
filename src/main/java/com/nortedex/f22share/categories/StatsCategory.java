package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.lang.reflect.Array;

/**
 * Base of the categories other than Inspiration: each one fills the layout of StatsImageGenerator
 * with what it shows, again whenever the user changes the picture, and all of them are parcelled
 * with the workout's values. A category that implements ITextable or IImageable offers the text
 * or the photo kept here.
 */
abstract class StatsCategory extends AbstractCategory {
	// The text the user typed
	private String text;
	// The photo the user chose; the image of the app until then
	private Bitmap photo;

	StatsCategory(ParamsObject paramsObject) {
		super(paramsObject);
	}

	/**
	 * Sets on the picture what the category shows. Runs when the picture is made and again each
	 * time the user changes it.
	 */
	abstract void fill(StatsImageGenerator picture, Context context);

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new StatsImageGenerator(context, paramsObject);
		return redraw();
	}

	/**
	 * The picture filled again and rendered.
	 */
	Bitmap redraw() {
		StatsImageGenerator picture = (StatsImageGenerator) mImageGenerator;
		fill(picture, picture.mainImage.getContext());
		return picture.generateImage();
	}

	public Bitmap setText(String text) {
		this.text = text;
		return redraw();
	}

	/**
	 * The text the user typed, or the default until something is typed.
	 */
	String getText(Context context, int defaultTextRes) {
		return TextUtils.isEmpty(text) ? context.getString(defaultTextRes) : text;
	}

	public Bitmap setImage(Bitmap image) {
		photo = image;
		return redraw();
	}

	/**
	 * The photo the user chose or, until then, the image the app supplies (null when it supplies
	 * none).
	 */
	Bitmap getPhoto() {
		if (photo == null && !TextUtils.isEmpty(paramsObject.getUserImage())) {
			photo = ImageUtils.modifyOrientation(paramsObject.getUserImage());
		}
		return photo;
	}

	boolean hasRoute() {
		return Utils.isValidArrayListAndHasValue(paramsObject.getRouteArray());
	}

	boolean hasWeight() {
		return paramsObject.getWeight() >= 0.1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes what the categories read besides the five fields AbstractCategory writes; read back
	 * in the same order by the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialize parent values
		super.writeToParcel(dest, flags);

		dest.writeDouble(paramsObject.getWeight());
		dest.writeInt(paramsObject.getReps());
		dest.writeLong(paramsObject.getDurationInMillis());
		dest.writeDouble(paramsObject.getDistanceInLongUnits());
		dest.writeInt(paramsObject.getCalories());
		dest.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
		dest.writeTypedList(paramsObject.getRouteArray());
		dest.writeString(paramsObject.getUserImage());
	}

	StatsCategory(Parcel in) {
		super(in);

		paramsObject.setWeight(in.readDouble());
		paramsObject.setReps(in.readInt());
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setDistanceInLongUnits(in.readDouble());
		paramsObject.setCalories(in.readInt());
		paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
		paramsObject.setRouteArray(in.createTypedArrayList(LocationPoint.CREATOR));
		paramsObject.setUserImage(in.readString());
	}

	interface ParcelReader<T> {
		T read(Parcel in);
	}

	/**
	 * The CREATOR of a category, made from its Parcel constructor.
	 */
	static <T> Parcelable.Creator<T> creator(final Class<T> type, final ParcelReader<T> reader) {
		return new Parcelable.Creator<T>() {
			public T createFromParcel(Parcel in) {
				return reader.read(in);
			}

			@SuppressWarnings("unchecked")
			public T[] newArray(int size) {
				return (T[]) Array.newInstance(type, size);
			}
		};
	}
}
