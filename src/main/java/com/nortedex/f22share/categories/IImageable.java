package com.nortedex.f22share.categories;

import android.graphics.Bitmap;

/**
 * A category that shows a picture the user chooses.
 */
public interface IImageable {
	/**
	 * Sets the picture and returns the category's picture rendered with it.
	 */
	Bitmap setImage(Bitmap image);
}
