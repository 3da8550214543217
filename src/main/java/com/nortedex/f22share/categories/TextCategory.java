package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.ParamsObject;

/**
 * A title the user types over the distance (or duration) and stats of the workout.
 */
public class TextCategory extends AbstractCategory implements ITextable {
	// The text of the user; a default shows until something is typed
	private String text;

	public TextCategory(ParamsObject paramsObject) {
		super(paramsObject);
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
		return context.getString(R.string.category_name_text);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new TextCategoryImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public Bitmap setText(String text) {
		this.text = text;
		((TextCategoryImageGenerator) mImageGenerator).showText();
		return mImageGenerator.generateImage();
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

	public static final Parcelable.Creator<TextCategory> CREATOR = new Parcelable.Creator<TextCategory>() {
		public TextCategory createFromParcel(Parcel in) {
			return new TextCategory(in);
		}

		public TextCategory[] newArray(int size) {
			return new TextCategory[size];
		}
	};

	private TextCategory(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class TextCategoryImageGenerator extends StatsImageGenerator {

		TextCategoryImageGenerator(Context context) {
			super(context, TextCategory.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_text_background));
			setMainText(paramsObject.getDistanceInLongUnits() >= 0.01 ? getDistanceText(context, paramsObject)
					: Utils.getDurationAsString(context, paramsObject.getDurationInMillis()));
			setStatsText(getStatsLine(context, paramsObject));
			defaultText = context.getString(R.string.category_text_default);
			showText();
		}

		private String defaultText;

		void showText() {
			setTitle(TextUtils.isEmpty(text) ? defaultText : text);
		}
	}
}
