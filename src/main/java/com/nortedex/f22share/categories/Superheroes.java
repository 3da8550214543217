package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

/**
 * The distance (or duration) of the workout on a superhero background the user picks.
 */
public class Superheroes extends AbstractCategory implements IElement {
	private Element[] mElements;
	private int selectedElementID;

	public Superheroes(ParamsObject paramsObject) {
		super(paramsObject);
		init();
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_superheroes);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new SuperheroesImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	private void init() {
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
		Element[] allElements = new Element[mElements.length];
		System.arraycopy(mElements, 0, allElements, 0, mElements.length);
		callback.onElementsReady(allElements);
	}

	@Override
	public Bitmap setElement(int elementID) {
		selectedElementID = elementID;
		return mImageGenerator.generateImage();
	}

	@Override
	public int getSelectedElementID() {
		return selectedElementID;
	}

	private Element getSelectedElement() {
		for (Element element : mElements) {
			if (element.getElementID() == selectedElementID) {
				return element;
			}
		}
		return mElements[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialize parent values
		super.writeToParcel(dest, flags);

		StatsImageGenerator.writeParams(dest, paramsObject);
	}

	public static final Parcelable.Creator<Superheroes> CREATOR = new Parcelable.Creator<Superheroes>() {
		public Superheroes createFromParcel(Parcel in) {
			return new Superheroes(in);
		}

		public Superheroes[] newArray(int size) {
			return new Superheroes[size];
		}
	};

	private Superheroes(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
		init();
	}

	private class SuperheroesImageGenerator extends StatsImageGenerator {

		SuperheroesImageGenerator(Context context) {
			super(context, Superheroes.this.paramsObject);
			setTitle(context.getString(R.string.category_title_superheroes));
			setMainText(paramsObject.getDistanceInLongUnits() >= 0.01 ? getDistanceText(context, paramsObject)
					: Utils.getDurationAsString(context, paramsObject.getDurationInMillis()));
			setStatsText(getStatsLine(context, paramsObject));
		}

		@Override
		protected Bitmap generateImage() {
			// Add background image
			setImageBackground(getSelectedElement().getPathToThumbnail());
			return super.generateImage();
		}
	}
}
