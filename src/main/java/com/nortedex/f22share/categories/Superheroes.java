/*
 * Offers four superhero backgrounds as elements and redraws the picture when one is chosen. fill
 * sets the title and the distance or duration, then looks up the background by the selected ID.
 * The selection is not written to the Parcel, so a category rebuilt from one runs init again and
 * starts on the first background.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The distance (or duration) of the workout on a superhero background the user picks.
 */
public class Superheroes extends StatsCategory implements IElement {
	private Element[] mElements;
	private int selectedElementID;

	public Superheroes(ParamsObject paramsObject) {
		super(paramsObject);
		init();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_superheroes);
	}

	private void init() {
		// IDs start at 1, so element i gets ID i + 1 and the matching thumbnail name. For example,
		// index 0 gives ID 1 and superheroes_thumb_hero1.
		mElements = new Element[4];
		for (int i = 0; i < mElements.length; i++) {
			mElements[i] = new Element();
			mElements[i].setElementID(i + 1);
			mElements[i].setPathToThumbnail("superheroes_thumb_hero" + (i + 1));
		}
		// Set default background
		selectedElementID = mElements[0].getElementID();
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.bottom_bar_hero);
	}

	@Override
	public void getElementsAsync(OnElementsReadyListener callback) {
		// Passes a copy of the array, so the listener cannot replace or reorder the entries held
		// here, though it still shares the Element objects themselves.
		callback.onElementsReady(mElements.clone());
	}

	@Override
	public Bitmap setElement(int elementID) {
		// Any ID is stored, even one no element has; fill then falls back to the first background.
		selectedElementID = elementID;
		return redraw();
	}

	@Override
	public int getSelectedElementID() {
		return selectedElementID;
	}

	@Override
	void fill(StatsImageGenerator picture, Context context) {
		picture.setTitle(R.string.category_title_superheroes);
		picture.showDistanceOrDuration();
		// The background of the selected element, the first for an unknown one
		Element background = mElements[0];
		for (Element element : mElements) {
			if (element.getElementID() == selectedElementID) {
				background = element;
				break;
			}
		}
		picture.setImageBackground(background.getPathToThumbnail());
	}

	public static final Parcelable.Creator<Superheroes> CREATOR = creator(Superheroes.class, Superheroes::new);

	private Superheroes(Parcel in) {
		super(in);
		init();
	}
}
