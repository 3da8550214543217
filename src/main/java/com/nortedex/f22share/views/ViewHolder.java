package com.nortedex.f22share.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a grid cell that only shows its view.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

	public ViewHolder(View itemView) {
		super(itemView);
	}
}
