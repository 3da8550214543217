/*
 * Holds a subject and body that arrive only through a Parcel, since there are no setters or public
 * constructor. The private constructor reads the two strings in the order writeToParcel writes
 * them, and either may be null.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Subject and body of the text that goes with a shared picture.
 */
public class Caption implements Parcelable {
	private String subject;
	private String body;

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(subject);
		dest.writeString(body);
	}

	public static final Parcelable.Creator<Caption> CREATOR = new Parcelable.Creator<Caption>() {
		public Caption createFromParcel(Parcel in) {
			return new Caption(in);
		}

		public Caption[] newArray(int size) {
			return new Caption[size];
		}
	};

	private Caption(Parcel in) {
		subject = in.readString();
		body = in.readString();
	}
}
