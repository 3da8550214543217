/*
 * Builds the inspiration share image: six background images plus stats layouts chosen from the
 * workout values in its ParamsObject. init fills the backgrounds and the allowed stats codes and
 * picks the first of each as the default. setCanvas creates the inner generator, which has to
 * exist before generateImage, setElement or setStats are called. Each regeneration reads the
 * current background and stats code from this object, fills three text slots and draws the layout.
 * Parceling stores only ParamsObject values, so a restored instance starts again from the default
 * selections.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

public class InspirationCategory extends AbstractCategory implements
		IStatsable, IElement {
	/**
	 * Backgrounds in display order; the first one is also used whenever the selected ID matches
	 * none of them.
	 */
	private Element[] mElements;
	private int selectedElementID;

	/**
	 * Allowed stats codes, as drawn by the generator: 4 is distance, duration and calories; 1 is
	 * distance; 5 is weight, reps and duration; 3 is reps; 0 is no text.
	 */
	private int[] mStatsOptions;
	private int selectedStats;

	public InspirationCategory(ParamsObject paramsObject) {
		super(paramsObject);
		init();
	}

	private void init() {
		// IDs 1 to 6 are the array position plus one, and every thumbnail name contains 'thumb_'
		// so the generator can strip it to find the full-size asset.
		mElements = new Element[6];

		Element e1 = new Element();
		e1.setElementID(1);
		e1.setPathToThumbnail("inspiration_thumb_bg1");

		Element e2 = new Element();
		e2.setElementID(2);
		e2.setPathToThumbnail("inspiration_thumb_bg2");

		Element e3 = new Element();
		e3.setElementID(3);
		e3.setPathToThumbnail("inspiration_thumb_bg3");

		Element e4 = new Element();
		e4.setElementID(4);
		e4.setPathToThumbnail("inspiration_thumb_bg4");

		Element e5 = new Element();
		e5.setElementID(5);
		e5.setPathToThumbnail("inspiration_thumb_bg5");

		Element e6 = new Element();
		e6.setElementID(6);
		e6.setPathToThumbnail("inspiration_thumb_bg6");

		// Set default background
		selectedElementID = e1.getElementID();

		// Add all backgrounds
		mElements[0] = e1;
		mElements[1] = e2;
		mElements[2] = e3;
		mElements[3] = e4;
		mElements[4] = e5;
		mElements[5] = e6;

		// Build stats options
		ArrayList<Integer> statsAvailable = new ArrayList<Integer>();
		// Add distance+duration+calories
		if (paramsObject.getDurationInMillis() > 0
				&& paramsObject.getDistanceInLongUnits() >= 0.1
				&& paramsObject.getCalories() > 0) {
			statsAvailable.add(4);
		}
		// Add distance
		if (paramsObject.getDistanceInLongUnits() >= 0.1) {
			statsAvailable.add(1);
		}
		// Add weight+reps+duration
		if (paramsObject.getWeight() >= 0.1 && paramsObject.getReps() > 0
				&& paramsObject.getDurationInMillis() > 0) {
			statsAvailable.add(5);
		}
		// Add reps
		if (paramsObject.getReps() > 0) {
			statsAvailable.add(3);
		}
		// Add no stats
		statsAvailable.add(0);
		mStatsOptions = new int[statsAvailable.size()];
		for (int i = 0; i < statsAvailable.size(); i++) {
			mStatsOptions[i] = statsAvailable.get(i);
		}
		// Set default stats
		selectedStats = mStatsOptions[0];
	}

	@Override
	public Bitmap generateImage() {
		return mImageGenerator.generateImage();
	}

	@Override
	public String getCategoryName(Context context) {
		return context.getString(R.string.category_name_inspiration);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		// Each call builds a new generator and inflates the layout again; until the first call
		// mImageGenerator is null.
		mImageGenerator = new InspirationImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.bottom_bar_background);
	}

	@Override
	public void getElementsAsync(final OnElementsReadyListener callback) {
		// The listener is called directly on the calling thread with a fresh array of the same
		// Element objects, so it cannot replace entries in mElements.
		Element[] allElements = new Element[mElements.length];

		System.arraycopy(mElements, 0, allElements, 0, mElements.length);

		callback.onElementsReady(allElements);
	}

	@Override
	public Bitmap setElement(int elementID) {

		// The ID is stored unchecked; when drawing, an unknown ID falls back to the first
		// background through getSelectedElement.
		selectedElementID = elementID;

		// Regenerate image
		return mImageGenerator.generateImage();
	}

	@Override
	public int getSelectedElementID() {
		return selectedElementID;
	}

	private Element getSelectedElement() {
		// Lookup is by ID, not index; with no match the first background is returned, so drawing
		// always has an image name.
		for (Element element : mElements) {
			if (element.getElementID() == selectedElementID) {
				return element;
			}
		}

		return mElements[0];
	}

	@Override
	public int[] getStatsOptions() {
		int[] statsOptions = new int[mStatsOptions.length];
		System.arraycopy(mStatsOptions, 0, statsOptions, 0,
				mStatsOptions.length);

		return statsOptions;
	}

	@Override
	public Bitmap setStats(int statsID) {

		// Check if stats are available
		for (int s : mStatsOptions) {
			if (s == statsID) {
				// Find and set new stats
				selectedStats = statsID;

				// Regenerate
				return generateImage();
			}
		}

		// Stats not found, nothing to update here
		return null;
	}

	@Override
	public int getSelectedStatsID() {
		return selectedStats;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean shouldAppear() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialize parent values
		super.writeToParcel(dest, flags);

		// Write parcelable values
		dest.writeDouble(paramsObject.getWeight());
		dest.writeInt(paramsObject.getReps());
		dest.writeLong(paramsObject.getDurationInMillis());
		dest.writeDouble(paramsObject.getDistanceInLongUnits());
		dest.writeInt(paramsObject.getCalories());
		dest.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
	}

	public static final Parcelable.Creator<InspirationCategory> CREATOR = new Parcelable.Creator<InspirationCategory>() {
		public InspirationCategory createFromParcel(Parcel in) {
			return new InspirationCategory(in);
		}

		public InspirationCategory[] newArray(int size) {
			return new InspirationCategory[size];
		}
	};

	private InspirationCategory(Parcel in) {
		super(in);

		// Read parcelable values
		paramsObject.setWeight(in.readDouble());
		paramsObject.setReps(in.readInt());
		paramsObject.setDurationInMillis(in.readLong());
		paramsObject.setDistanceInLongUnits(in.readDouble());
		paramsObject.setCalories(in.readInt());
		paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);

		// init has to run after every value is restored, because the stats options depend on them.
		// Selections restart at the first background and the first stats code.
		init();
	}

	/**
	 * As an inner class, the generator reads the outer selectedStats and selected background as
	 * they are at each regeneration. The three text slots are looked up once, in the constructor.
	 */
	private class InspirationImageGenerator extends ImageGenerator {

		private TextView leftText;
		private TextView centerText;
		private TextView rightText;

		InspirationImageGenerator(Context context) {
			super(context, R.layout.inspiration_layout,
					InspirationCategory.this.paramsObject.getAppName(),
					InspirationCategory.this.paramsObject
							.getAppLogoResourceID());

			centerText = mainImage
					.findViewById(R.id.inspiration_center_text);
			rightText = mainImage
					.findViewById(R.id.inspiration_right_text);
			leftText = mainImage
					.findViewById(R.id.inspiration_left_text);
		}

		@Override
		protected Bitmap generateImage() {
			// Add background image
			setImageBackground(getSelectedElement().getPathToThumbnail());

			// Reset all text
			centerText.setText("");
			rightText.setText("");
			leftText.setText("");

			// Clearing first keeps text from an earlier choice out of unused slots; code 0, or any
			// unlisted code, leaves all three slots blank.
			if (selectedStats == 1) {
				// Center text should be distance
				centerText.setText(getTextForDistance());
			} else if (selectedStats == 4) {
				// Left should be distance
				leftText.setText(getTextForDistance());
				// Center should be duration
				centerText.setText(getTextForDuration());
				// Right should be calories
				rightText.setText(getTextForCalories());
			} else if (selectedStats == 5) {
				// Left should be weight
				leftText.setText(getTextForWeight());
				// Center should be reps
				centerText.setText(getTextForReps());
				// Right should be duration
				rightText.setText(getTextForDuration());
			} else if (selectedStats == 3) {
				// Center text should be reps
				centerText.setText(getTextForReps());
			}

			// Update view size after adding text
			return super.generateImage();
		}

		SpannableString getTextForDistance() {
			// Read distance units
			String distanceUnit = getString(paramsObject
					.isMeasurementUnitMetric() ? R.string.category_km
					: R.string.category_mi);

			// Format the text
			String textToDisplay = Utils
					.getTextForDistance(paramsObject.getDistanceInLongUnits())
					+ " " + distanceUnit;

			// Create span and make unit smaller
			SpannableString distanceSpan = new SpannableString(textToDisplay);
			// The span covers the last unit-length characters, which are the unit because it is
			// appended last. For example, "5.2" plus " " plus "km" gives "5.2 km", and characters
			// 4 to 6 are drawn at 0.66 size.
			distanceSpan.setSpan(new RelativeSizeSpan(0.66f), textToDisplay
					.length() - distanceUnit.length(), textToDisplay.length(),
					0);

			return distanceSpan;
		}

		SpannableString getTextForDuration() {
			String textToDisplay = Utils.getDurationAsString(
					mainImage.getContext(),
					paramsObject.getDurationInMillis());

			// The unit is taken as the second space-separated token, and that many characters are
			// shrunk at the end. For "45 min" this is "min", the last three characters. The text
			// needs a space, or index 1 does not exist.
			String durationUnit = textToDisplay.split(" ")[1];

			// Create span and make unit smaller
			SpannableString durationSpan = new SpannableString(textToDisplay);
			durationSpan.setSpan(new RelativeSizeSpan(0.66f), textToDisplay
					.length() - durationUnit.length(), textToDisplay.length(),
					0);

			return durationSpan;
		}

		SpannableString getTextForCalories() {
			// Get calories unit
			String caloriesUnit = getString(R.string.category_cal);

			// Format the text
			String textToDisplay = Utils.getCaloriesAsString(paramsObject
					.getCalories()) + " " + caloriesUnit;

			// Create span and make unit smaller
			SpannableString caloriesSpan = new SpannableString(textToDisplay);
			// Same scheme as distance: the calories string is appended after a space, and only its
			// length at the end is shrunk.
			caloriesSpan.setSpan(new RelativeSizeSpan(0.66f), textToDisplay
					.length() - caloriesUnit.length(), textToDisplay.length(),
					0);
			return caloriesSpan;
		}

		SpannableString getTextForWeight() {
			// Get weight span
			String weightUnit = getString(paramsObject
					.isMeasurementUnitMetric() ? R.string.category_kg
					: R.string.category_lbs);

			// Get weight format
			String textToDisplay = Utils.getWeightAsString(
					paramsObject.getWeight(),
					paramsObject.isMeasurementUnitMetric())
					+ " " + weightUnit;

			// Create weight span and make unit smaller
			SpannableString weightSpan = new SpannableString(textToDisplay);
			// The unit follows the same metric flag that is passed to the weight formatter, so the
			// number and the kg or lbs label agree.
			weightSpan.setSpan(new RelativeSizeSpan(0.66f), textToDisplay
					.length() - weightUnit.length(), textToDisplay.length(), 0);
			return weightSpan;
		}

		SpannableString getTextForReps() {
			// Get reps span
			String repsUnit = getString(R.string.category_reps);

			// Reps are printed as a plain integer, so 12 reps give "12 " followed by the reps
			// string, and only that string is shrunk.
			String textToDisplay = paramsObject.getReps() + " " + repsUnit;

			// Create reps span and make unit smaller
			SpannableString repsSpan = new SpannableString(textToDisplay);
			repsSpan.setSpan(new RelativeSizeSpan(0.66f), textToDisplay
					.length() - repsUnit.length(), textToDisplay.length(), 0);
			return repsSpan;
		}
	}
}
