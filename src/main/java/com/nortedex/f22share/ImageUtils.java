/*
 * Decodes a picture file and returns it turned upright by its EXIF orientation tag.
 * modifyOrientation first decodes through getBitmapFromPath, then reads the tag, and builds a
 * transformed copy only for the five orientations it handles.
 */
package com.nortedex.f22share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Static helpers that read pictures from files.
 */
public class ImageUtils {

	/**
	 * Decodes the picture and turns it upright by its EXIF orientation. Null when the file is no
	 * picture.
	 */
	public static Bitmap modifyOrientation(String path) {
		Bitmap bitmap = getBitmapFromPath(path);
		if (bitmap == null) {
			return null;
		}
		// If the EXIF data can't be read, the decoded picture is returned as it is, unrotated.
		int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		// Any other value, such as NORMAL, TRANSPOSE or TRANSVERSE, reaches the default branch and
		// keeps the picture unchanged.
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				matrix.preScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				matrix.preScale(1, -1);
				break;
			default:
				return bitmap;
		}
		// createBitmap moves the rotated bounds back to the origin and swaps the sides as needed,
		// so a 4000x3000 picture rotated 90 comes out 3000x4000. The final true turns on
		// filtering.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getBitmapFromPath(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
