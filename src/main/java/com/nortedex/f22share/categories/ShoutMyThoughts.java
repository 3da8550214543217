package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * What the user wants to shout, big and in quotes, with the stats of the workout below.
 */
public class ShoutMyThoughts extends AbstractCategory implements ITextable {
	// The text of the user; a default shows until something is typed
	private String text;

	public ShoutMyThoughts(ParamsObject paramsObject) {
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
		return context.getString(R.string.category_name_shout_my_thoughts);
	}

	@Override
	public Bitmap setCanvas(Context context) {
		mImageGenerator = new ShoutMyThoughtsImageGenerator(context);
		return mImageGenerator.generateImage();
	}

	@Override
	public Bitmap setText(String text) {
		this.text = text;
		((ShoutMyThoughtsImageGenerator) mImageGenerator).showText();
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

	public static final Parcelable.Creator<ShoutMyThoughts> CREATOR = new Parcelable.Creator<ShoutMyThoughts>() {
		public ShoutMyThoughts createFromParcel(Parcel in) {
			return new ShoutMyThoughts(in);
		}

		public ShoutMyThoughts[] newArray(int size) {
			return new ShoutMyThoughts[size];
		}
	};

	private ShoutMyThoughts(Parcel in) {
		super(in);

		StatsImageGenerator.readParams(in, paramsObject);
	}

	private class ShoutMyThoughtsImageGenerator extends StatsImageGenerator {

		ShoutMyThoughtsImageGenerator(Context context) {
			super(context, ShoutMyThoughts.this.paramsObject);
			setBackgroundColor(ContextCompat.getColor(context, R.color.sharekit_shout_background));
			setStatsText(getStatsLine(context, paramsObject));
			defaultText = context.getString(R.string.category_shout_default);
			showText();
		}

		private String defaultText;

		void showText() {
			setMainText("\u201C" + (TextUtils.isEmpty(text) ? defaultText : text) + "\u201D");
		}
	}
}
