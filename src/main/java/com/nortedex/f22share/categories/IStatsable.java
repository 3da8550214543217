package com.nortedex.f22share.categories;

import android.graphics.Bitmap;

/**
 * A category the user edits by picking which stats it shows. Stats ids: 0 nothing, 1 distance,
 * 3 reps, 4 distance / duration / calories, 5 weight / reps / duration.
 */
public interface IStatsable {
	int[] getStatsOptions();

	/**
	 * Selects the stats and returns the picture rendered with them, or null when the id is not
	 * offered.
	 */
	Bitmap setStats(int statsID);

	int getSelectedStatsID();
}
