/*
 * Carries a file and its mime type across a Parcel by writing the file's path as a string and
 * building a new File from that path on the other side.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file to share instead of a generated picture, with its mime type.
 */
public class FileProperties implements Parcelable {
	private File file;
	private String fileMimeType;

	public File getFile() {
		return file;
	}

	public String getFileMimeType() {
		return fileMimeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null file is written as a null string, and the reading constructor turns it back into
		// a null file rather than a File with an empty path.
		dest.writeString(file != null ? file.getPath() : null);
		dest.writeString(fileMimeType);
	}

	public static final Parcelable.Creator<FileProperties> CREATOR = new Parcelable.Creator<FileProperties>() {
		public FileProperties createFromParcel(Parcel in) {
			return new FileProperties(in);
		}

		public FileProperties[] newArray(int size) {
			return new FileProperties[size];
		}
	};

	private FileProperties(Parcel in) {
		String path = in.readString();
		file = path != null ? new File(path) : null;
		fileMimeType = in.readString();
	}
}
