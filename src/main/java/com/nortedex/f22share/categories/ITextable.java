package com.nortedex.f22share.categories;

import android.graphics.Bitmap;

/**
 * A category that shows a text the user types.
 */
public interface ITextable {
	/**
	 * Sets the text and returns the picture rendered with it.
	 */
	Bitmap setText(String text);
}
