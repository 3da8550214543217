package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortedex.f22share.callbacks.OnElementsReadyListener;

/**
 * A category the user edits by picking one of its elements (a background, a theme...).
 */
public interface IElement {
	String getTitle(Context context);

	void getElementsAsync(OnElementsReadyListener callback);

	/**
	 * Selects the element and returns the picture rendered with it.
	 */
	Bitmap setElement(int elementID);

	int getSelectedElementID();
}
