/*
 * Renders a category layout to a bitmap. The constructor inflates a layout resource, fills the app
 * icon and name views, and keeps the root view. Subclasses fill further views and may set an asset
 * image as the background. They then call generateImage, which measures, lays out and draws the
 * root view into a new bitmap.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.R;

import java.io.IOException;
import java.io.InputStream;

class ImageGenerator {

	View mainImage;

	protected ImageGenerator(Context context, int id, String name, int logo) {

		// Set the layout format
		mainImage = LayoutInflater.from(context).inflate(id, null, false);

		ImageView logoImageView = mainImage
				.findViewById(R.id.app_icon);
		TextView appName = mainImage.findViewById(R.id.app_name);
		// The header is filled only when the layout has both views and a name is given. A
		// 6-character name gets a space, the 'by' string and a space appended, while an
		// 11-character name gets only a trailing space.
		if (logoImageView != null && appName != null
				&& !TextUtils.isEmpty(name)) {
			logoImageView.setBackgroundResource(logo);
			// Append 'by' only for short app names
			String nameText = name.length() > 10 ? " " : " " + getString(R.string.by) + " ";
			// Update app name
			appName.setText(name.toUpperCase() + nameText);
		}
	}

	protected Bitmap generateImage() {
		// Measure the layout to full 1080*1080
		int measureSize = View.MeasureSpec.makeMeasureSpec(1080,
				View.MeasureSpec.EXACTLY);
		mainImage.measure(measureSize, measureSize);
		// Generate bitmap
		Bitmap returnedBitmap = Bitmap.createBitmap(
				mainImage.getMeasuredWidth(), mainImage.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(returnedBitmap);
		// Layout has to follow measure so that the children get positions before they are drawn
		// onto the canvas backed by the returned bitmap.
		mainImage.layout(0, 0, mainImage.getMeasuredWidth(),
				mainImage.getMeasuredHeight());
		mainImage.draw(c);

		return returnedBitmap;
	}

	protected String getString(int id) {
		return mainImage.getContext().getString(id);
	}
	
	Bitmap setImageBackground(String pathToThumbnail) {
		InputStream imageStream = null;
		Bitmap imageAsBitmap = null;
		AssetManager assets = mainImage.getContext().getAssets();

		try {
			// Dropping 'thumb_' turns "inspiration_thumb_bg1" into the asset
			// "inspiration_bg1.jpg". If opening fails, the background stays as it was and null is
			// returned.
			imageStream = assets
					.open(pathToThumbnail.replace("thumb_", "") + ".jpg");
			imageAsBitmap = BitmapFactory.decodeStream(imageStream);
			mainImage.setBackground(new BitmapDrawable(mainImage.getContext()
					.getResources(), imageAsBitmap));
			imageStream.close();
		} catch (IOException e) {
		}
		
		return imageAsBitmap;
	}
}
