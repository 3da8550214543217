/*
 * Edit screen of one share style: shows its rendered picture and the controls for each interface
 * the category implements (element thumbnails, stats options, text field, photo picker), and
 * re-renders the preview on every change. Each setter on the category returns the new picture,
 * which goes straight into the preview. The share action renders the final picture and starts the
 * share screen for a result. BaseActivity's onActivityResult then finishes this screen too when
 * sharing ends with RESULT_OK.
 */
package com.nortedex.f22share.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.IElement;
import com.nortedex.f22share.categories.IImageable;
import com.nortedex.f22share.categories.IStatsable;
import com.nortedex.f22share.categories.ITextable;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.views.ShareTextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Edit screen of a share style: shows the picture and the choices the style offers (background,
 * stats, text, photo), then opens the share screen with the edited picture.
 */
public class EditCategoryActivity extends BaseActivity {
	/**
	 * Must differ from the edit and share request codes in BaseActivity, which close this screen
	 * on RESULT_OK.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 556;

	/**
	 * The copy unparceled from the intent extra. All edits change only this instance, and the
	 * share action renders from it.
	 */
	private AbstractCategory category;
	private ImageView previewImageView;
	private LinearLayout elementsContainer;
	private LinearLayout statsContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_category);

		category = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_CATEGORY");

		// initToolbar calls getScreenTitle, which reads category, so the extra must be read first.
		initToolbar(true, true);

		previewImageView = findViewById(R.id.edit_category_preview);
		elementsContainer = findViewById(R.id.edit_category_elements_container);
		statsContainer = findViewById(R.id.edit_category_stats_container);

		// The category renders nothing before setCanvas
		previewImageView.setImageBitmap(category.setCanvas(this));

		// The checks are independent, so a category that implements several interfaces gets each
		// matching control.
		if (category instanceof IElement) {
			initElements((IElement) category);
		}
		if (category instanceof IStatsable) {
			initStats((IStatsable) category);
		}
		if (category instanceof ITextable) {
			initText((ITextable) category);
		}
		// The picker is shown only for IImageable, which is what makes the cast in
		// onActivityResult hold.
		if (category instanceof IImageable) {
			View pickImage = findViewById(R.id.edit_category_pick_image);
			pickImage.setVisibility(View.VISIBLE);
			pickImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
				}
			});
		}
	}

	@Override
	String getScreenTitle() {
		return category.getCategoryName(this);
	}

	@Override
	void setLeftAction(ShareTextView leftAction) {
		leftAction.setText(R.string.sharekit_toolbar_cancel);
		leftAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	void setRightAction(ShareTextView rightAction) {
		rightAction.setText(R.string.sharekit_toolbar_share);
		rightAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike openShareView, this passes false for a direct share, because the picture
				// may have been edited here.
				Intent intent = getShareIntent(category, category.generateImage(), false);
				// The element and stats ids go along only for categories that offer them, so the
				// share screen finds no such extra for other categories.
				if (category instanceof IElement) {
					intent.putExtra("com.nortedex.f22share.EXTRA_ELEMENT_ID",
							Integer.valueOf(((IElement) category).getSelectedElementID()));
				}
				if (category instanceof IStatsable) {
					intent.putExtra("com.nortedex.f22share.EXTRA_STAT_ID",
							Integer.valueOf(((IStatsable) category).getSelectedStatsID()));
				}
				// Started for a result so that BaseActivity.onActivityResult can finish this
				// screen once sharing ends with RESULT_OK.
				startActivityForResult(intent, REQUEST_CODE_SHARE);
			}
		});
	}

	private void initElements(final IElement elementCategory) {
		TextView title = findViewById(R.id.edit_category_elements_title);
		title.setText(elementCategory.getTitle(this));
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.edit_category_elements_scroll).setVisibility(View.VISIBLE);

		// The thumbnails are built inside the callback, so the row stays empty until the category
		// hands over its elements.
		elementCategory.getElementsAsync(new OnElementsReadyListener() {
			@Override
			public void onElementsReady(Element[] elements) {
				// Clears the row first, so a repeated callback replaces the thumbnails rather than
				// adding a second set.
				elementsContainer.removeAllViews();
				for (final Element element : elements) {
					ImageView thumbnail = (ImageView) LayoutInflater.from(EditCategoryActivity.this)
							.inflate(R.layout.view_edit_category_element, elementsContainer, false);
					// Thumbnails are JPEG assets named by the element's path plus ".jpg". A
					// missing asset leaves the thumbnail blank, because readAssetImage returns
					// null.
					thumbnail.setImageBitmap(readAssetImage(element.getPathToThumbnail() + ".jpg"));
					// The tag holds the element id, which markSelected compares against.
					thumbnail.setTag(element.getElementID());
					thumbnail.setSelected(element.getElementID() == elementCategory.getSelectedElementID());
					thumbnail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// setElement both selects the element and returns the new render, so
							// the preview and the highlight change together.
							previewImageView.setImageBitmap(elementCategory.setElement(element.getElementID()));
							markSelected(elementsContainer, element.getElementID());
						}
					});
					elementsContainer.addView(thumbnail);
				}
			}
		});
	}

	private void initStats(final IStatsable statsCategory) {
		findViewById(R.id.edit_category_stats_title).setVisibility(View.VISIBLE);
		statsContainer.setVisibility(View.VISIBLE);

		// One option view is added per offered id, in the order the category gives them.
		for (final int statsID : statsCategory.getStatsOptions()) {
			TextView option = (TextView) LayoutInflater.from(this)
					.inflate(R.layout.view_edit_category_stats, statsContainer, false);
			option.setText(getStatsName(statsID));
			option.setTag(statsID);
			option.setSelected(statsID == statsCategory.getSelectedStatsID());
			option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bitmap image = statsCategory.setStats(statsID);
					// setStats returns null for an id the category doesn't offer. The preview and
					// highlight are then left as they were.
					if (image != null) {
						previewImageView.setImageBitmap(image);
						markSelected(statsContainer, statsID);
					}
				}
			});
			statsContainer.addView(option);
		}
	}

	private void initText(final ITextable textCategory) {
		EditText editText = findViewById(R.id.edit_category_text);
		editText.setVisibility(View.VISIBLE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-renders after every change to the text, so each keystroke redraws the whole
				// picture.
				previewImageView.setImageBitmap(textCategory.setText(s.toString()));
			}
		});
	}

	/**
	 * Labels for the stats ids 1, 3, 4 and 5. Every other id, 0 included, gets the "none" label.
	 */
	private String getStatsName(int statsID) {
		switch (statsID) {
			case 1:
				return getString(R.string.sharekit_stats_distance);
			case 3:
				return getString(R.string.sharekit_stats_reps);
			case 4:
				return getString(R.string.sharekit_stats_distance_duration_calories);
			case 5:
				return getString(R.string.sharekit_stats_weight_reps_duration);
			default:
				return getString(R.string.sharekit_stats_none);
		}
	}

	/**
	 * Highlights the child whose tag equals selectedID and clears the rest. Every child must carry
	 * an Integer tag, or the cast fails.
	 */
	private void markSelected(LinearLayout container, int selectedID) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			child.setSelected(((Integer) child.getTag()) == selectedID);
		}
	}

	private Bitmap readAssetImage(String name) {
		try {
			InputStream stream = getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset yields null rather than an exception.
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Super runs first, so a share result is still handled by BaseActivity.
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a picked image that came back with a content URI. A cancelled pick leaves
		// the current photo in place.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			try {
				InputStream stream = getContentResolver().openInputStream(data.getData());
				try {
					Bitmap image = BitmapFactory.decodeStream(stream);
					// decodeStream returns null for content that is not a picture, and then the
					// category keeps its previous photo.
					if (image != null) {
						previewImageView.setImageBitmap(((IImageable) category).setImage(image));
					}
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
