/*
 * Adds spacing around RecyclerView grid cells, converting 8 dp to pixels on each call. Column and
 * span come from GridLayoutManager's layout params when present, otherwise from the position
 * modulo the span count.
 */
package com.nortedex.f22share.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedex.f22share.Utils;

/**
 * Even spacing around and between the columns of a grid: every column gets the same width.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private static final int SPACING_DP = 8;
	private final int spanCount;

	public GridSpacingItemDecoration(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spacing = Utils.dpToPix(parent.getContext(), SPACING_DP);
		int position = parent.getChildAdapterPosition(view);
		int column = position % spanCount;
		int spanSize = 1;
		if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
			GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
			column = params.getSpanIndex();
			spanSize = params.getSpanSize();
		}

		// Left and right split the spacing so that every column loses the same width. For example,
		// with 24 px and 3 columns, column 0 gets 24/8, column 1 gets 16/16 and column 2 gets
		// 8/24.
		outRect.left = spacing - column * spacing / spanCount;
		outRect.right = (column + spanSize) * spacing / spanCount;
		if (position >= 0 && position < spanCount) {
			outRect.top = spacing;
		}
		outRect.bottom = spacing;
	}
}
