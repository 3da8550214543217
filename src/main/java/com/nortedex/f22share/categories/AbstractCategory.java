/*
 * Base for the shareable image categories. It holds the ParamsObject with the app and location
 * details and declares the image, visibility and naming hooks that each category implements.
 * Parceling writes and reads the shared ParamsObject fields here, and subclasses append their own
 * values after them.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.model.ParamsObject;

public abstract class AbstractCategory implements Parcelable {
	ParamsObject paramsObject = null;
	protected ImageGenerator mImageGenerator = null;

	public AbstractCategory(ParamsObject paramsObject) {
		this.paramsObject = paramsObject;
	}

	public ParamsObject getParamsObject() {
		return paramsObject;
	}

	/**
	 * Writes five values in a fixed order that the Parcel constructor below reads back one for
	 * one. Subclasses call this before writing their own fields, so their values always follow
	 * these.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialize parent values
		dest.writeString(paramsObject.getAppName());
		dest.writeString(paramsObject.getAppIdentifier());
		dest.writeString(paramsObject.getLocationIdentifier());
		dest.writeString(paramsObject.getLocationName());
		dest.writeInt(paramsObject.getAppLogoResourceID());
	}

	protected AbstractCategory(Parcel in) {
		paramsObject = new ParamsObject();
		paramsObject.setAppName(in.readString());
		paramsObject.setAppIdentifier(in.readString());
		paramsObject.setLocationIdentifier(in.readString());
		paramsObject.setLocationName(in.readString());
		paramsObject.setAppLogoResourceID(in.readInt());
	}

	public abstract Bitmap generateImage();

	public abstract boolean shouldAppear();

	public abstract String getCategoryName(Context context);

	public abstract Bitmap setCanvas(Context context);
}
