/*
 * A snapping horizontal list that moves a separate background HorizontalScrollView in parallax.
 * Each scroll delta of the list is divided by a factor that maps the list's whole scroll range
 * onto the background's range, and fractions of a pixel are carried over between calls.
 * setScrollableView must be called to attach the background; until then scrolls and selections
 * move only the list. The background swallows its own touches, so this class is the only thing
 * that moves it.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

public class MainScrollerList extends SnapScrollView {

	private HorizontalScrollView mScreenBackgroundScrollView;

	/**
	 * Fraction of a background pixel not yet scrolled, carried across calls because scrollBy only
	 * takes whole pixels.
	 */
	private float mPixelsCount;

	public MainScrollerList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MainScrollerList(Context context) {
		super(context);
		init();
	}

	public MainScrollerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		int cellWidth = (int)getResources().getDimension(R.dimen.main_scroller_cell_width);
		setCellWidth(cellWidth);

		int bgColor = AppearanceManager.sharedInstance().getMainScrollerColor();
		setBackgroundColor(bgColor);
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);

		// The sign is flipped here and again in scrollBackgroundByDeltaX, so the background moves
		// the same way as dx, divided by the factor.
		int deltaX = -dx;
		scrollBackgroundByDeltaX(deltaX);
	}

	private void scrollBackgroundByDeltaX(int deltaMainListX){

		if(mScreenBackgroundScrollView != null){

			// Example: cell width 100 and 11 items give a list range of 1000; a 1400 px background
			// child on a 1080 px screen gives a range of 320, so the factor is 3.125. dx = 10
			// becomes -10 here, then (-10 / 3.125) * -1 = 3.2.
			float changedDeltaX = (deltaMainListX / getScrollFactor()) * -1;

			mPixelsCount += changedDeltaX;

			// scroll only whole pixels and keep the fractional remainder for later
			if(Math.abs(mPixelsCount) >= 1){
				// With 3.2, this scrolls 3 px and the next line keeps 0.2; the int cast truncates
				// toward zero, so negative deltas are handled the same way.
				mScreenBackgroundScrollView.scrollBy((int)mPixelsCount, 0);
				mPixelsCount -= (int)mPixelsCount;
			}
		}
	}

	private float getScrollFactor(){

		// List range (cell width × (item count − 1)) divided by background range (child width −
		// screen width); it needs an adapter and a background with a child.
		return (getResources().getDimension(R.dimen.main_scroller_cell_width) * (getAdapter().getItemCount() - 1)) / (mScreenBackgroundScrollView.getChildAt(0).getWidth() - getScreenWidth());
	}

	private int getScreenWidth(){
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		return size.x;
	}

	public void setScrollableView(HorizontalScrollView screenBackgroundScrollView){
		mScreenBackgroundScrollView = screenBackgroundScrollView;
		mScreenBackgroundScrollView.setHorizontalScrollBarEnabled(false);
		mScreenBackgroundScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the user cannot drag the background
				// directly.
				return true;
			}
		});
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);

		// Target list offset is position × cell width, negated to match the sign used in
		// onScrolled; with the numbers above, position 2 gives -200 and the background scrolls to
		// 200 / 3.125 = 64.
		int deltaMainListX = -(int) (position * getResources().getDimension(R.dimen.main_scroller_cell_width));
		scrollBackgroundToNewPosition(deltaMainListX);
	}

	private void scrollBackgroundToNewPosition(final int x) {

		if(mScreenBackgroundScrollView != null){

			// A width of 0 means the background has not been laid out yet, and the factor needs
			// real child widths.
			if(mScreenBackgroundScrollView.getWidth() > 0){
				float posx = (x / getScrollFactor()) * -1;
				mScreenBackgroundScrollView.scrollTo((int) posx, 0);
				// Stores the dropped fraction so later incremental scrolls stay in line with the
				// exact position.
				mPixelsCount = posx - (int)posx;
			}else{
				// not laid out yet: scroll once the layout pass is done
				ViewTreeObserver vto = mScreenBackgroundScrollView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ViewTreeObserver obs = mScreenBackgroundScrollView.getViewTreeObserver();
						// Removed at once so the jump happens only after the first layout pass.
						obs.removeOnGlobalLayoutListener(this);

						float posx = (x / getScrollFactor()) * -1;
						mScreenBackgroundScrollView.scrollTo((int) posx, 0);
						mPixelsCount = posx - (int)posx;
					}
				});
			}

		}
	}
}
