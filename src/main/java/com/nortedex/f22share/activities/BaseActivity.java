package com.nortedex.f22share.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nortedex.f22share.R;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.model.ParamsObject;
import com.nortedex.f22share.views.ShareTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the share kit's screens: the toolbar with its title and actions, opening the share
 * screen for a category, and closing the whole share flow once the share screen is dismissed.
 */
public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Request of the edit screen (started by the share styles grid).
	 */
	static final int REQUEST_CODE_EDIT_CATEGORY = 554;
	/**
	 * Request of the share screen (started by the edit screen).
	 */
	static final int REQUEST_CODE_SHARE = 555;

	/**
	 * Sets the toolbar of the screen's layout as the action bar, shows the screen's title and
	 * hands the actions that are shown to the subclass.
	 */
	void initToolbar(boolean showLeftAction, boolean showRightAction) {
		Toolbar toolbar = findViewById(R.id.share_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		((TextView) findViewById(R.id.share_toolbar_title)).setText(getScreenTitle());

		ShareTextView leftAction = findViewById(R.id.share_toolbar_left_action);
		ShareTextView rightAction = findViewById(R.id.share_toolbar_right_action);
		leftAction.setVisibility(showLeftAction ? View.VISIBLE : View.GONE);
		rightAction.setVisibility(showRightAction ? View.VISIBLE : View.GONE);
		if (showLeftAction) {
			setLeftAction(leftAction);
		}
		if (showRightAction) {
			setRightAction(rightAction);
		}
	}

	abstract String getScreenTitle();

	abstract void setLeftAction(ShareTextView leftAction);

	void setRightAction(ShareTextView rightAction) {
	}

	/**
	 * Shares a category that has nothing to edit: renders it and opens the share screen over the
	 * current one.
	 */
	void openShareView(AbstractCategory category) {
		category.setCanvas(this);
		startActivity(getShareIntent(category, category.generateImage(), true));
	}

	/**
	 * The intent of the share screen for the category's picture, written to the cache first.
	 */
	Intent getShareIntent(AbstractCategory category, Bitmap image, boolean isDirectShare) {
		ParamsObject paramsObject = category.getParamsObject();

		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH", writeImageToCache(image));
		intent.putExtra("com.nortedex.f22share.EXTRA_APP_IDENTIFIER", paramsObject.getAppIdentifier());
		intent.putExtra("com.nortedex.f22share.EXTRA_SHARE_ORIGIN_NAME", paramsObject.getLocationName());
		intent.putExtra("com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER", paramsObject.getLocationIdentifier());
		intent.putExtra("com.nortedex.f22share.EXTRA_IS_DIRECT_SHARE", isDirectShare);
		return intent;
	}

	/**
	 * Writes the picture as a PNG into the cache directory and returns its path. The share screen
	 * copies it into its own folder before sharing.
	 */
	private String writeImageToCache(Bitmap image) {
		File file = new File(getCacheDir(), "share_image.png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getPath();
	}

	/**
	 * "Dismiss" on the share screen answers RESULT_OK: the edit screen passes it on to the share
	 * styles grid, and both close, back to the screen that started sharing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == REQUEST_CODE_EDIT_CATEGORY || requestCode == REQUEST_CODE_SHARE)
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
