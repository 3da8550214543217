/*
 * Reports a click on a list item, with its view type and position.
 */
package com.nortedex.f22share.callbacks;

public interface OnViewHolderClickListener {
	void onViewHolderClick(int viewType, int position);
}
