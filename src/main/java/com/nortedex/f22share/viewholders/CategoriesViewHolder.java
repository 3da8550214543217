package com.nortedex.f22share.viewholders;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;

/**
 * A cell of the share styles grid: the style's name and, for the image style, the app's image.
 */
public class CategoriesViewHolder extends RecyclerView.ViewHolder {
	private final TextView nameTextView;
	private final ImageView imageView;

	public CategoriesViewHolder(View itemView, final OnViewHolderClickListener listener) {
		super(itemView);
		nameTextView = itemView.findViewById(R.id.category_cell_name);
		imageView = itemView.findViewById(R.id.category_cell_image);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					listener.onViewHolderClick(getItemViewType(), position);
				}
			}
		});
	}

	public void reset(String categoryName) {
		nameTextView.setText(categoryName);
		imageView.setImageDrawable(null);
	}

	/**
	 * Also shows the picture of the given path, when there is one.
	 */
	public void reset(String categoryName, String userImage) {
		reset(categoryName);
		if (!TextUtils.isEmpty(userImage)) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(userImage));
		}
	}
}
