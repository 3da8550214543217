package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of equal cells that always comes to rest with one cell in its middle, the locked cell.
 * Padding of half the free width on both sides lets the first and the last cell reach the
 * middle. The locked cell is reported through OnItemLockedListener when a scroll settles on a
 * new cell and after every setSelection.
 */
public class SnapScrollView extends RecyclerView {

    private final LinearLayoutManager mLayoutManager;
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();

    private int mCellWidth;
    private int mLockedPosition = NO_POSITION;

    private OnItemLockedListener mOnItemLockedListener;
    private OnItemClickListener mOnItemClickListener;

    public SnapScrollView(Context context) {
        this(context, null);
    }

    public SnapScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(this);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The snap helper scrolls on once more when the list stops between two cells, so
                // only a stop with no distance left is a locked cell.
                if (newState == SCROLL_STATE_IDLE) {
                    View snapView = mSnapHelper.findSnapView(mLayoutManager);
                    if (snapView == null) {
                        return;
                    }
                    int[] distance = mSnapHelper.calculateDistanceToFinalSnap(mLayoutManager, snapView);
                    int position = getChildAdapterPosition(snapView);
                    if (distance[0] == 0 && distance[1] == 0 && position != NO_POSITION && position != mLockedPosition) {
                        lockItem(position, true);
                    }
                }
            }
        });

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(cellClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * A tap on a cell scrolls it to the middle, where it gets locked, and is reported as it is.
     */
    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = getChildAdapterPosition(view);
            if (position == NO_POSITION) {
                return;
            }
            if (position != mLockedPosition) {
                int[] distance = mSnapHelper.calculateDistanceToFinalSnap(mLayoutManager, view);
                smoothScrollBy(distance[0], distance[1]);
            }
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position);
            }
        }
    };

    /**
     * Width of one cell, the distance between two locked positions.
     */
    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        updateSidePadding(getWidth());
    }

    public void setOrientation(int orientation) {
        mLayoutManager.setOrientation(orientation);
    }

    /**
     * Makes the cell at position the locked one without animation and reports it once the jump
     * is laid out. The report is posted, so the listener never runs inside a layout pass.
     */
    public void setSelection(final int position) {
        stopScroll();
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        mLockedPosition = position;
        post(new Runnable() {
            @Override
            public void run() {
                // A later setSelection or scroll has already taken over.
                if (mLockedPosition == position) {
                    lockItem(position, false);
                }
            }
        });
    }

    public void setOnItemLockedListener(OnItemLockedListener listener) {
        mOnItemLockedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void lockItem(final int position, final boolean shouldAnimate) {
        mLockedPosition = position;
        if (mOnItemLockedListener != null) {
            mOnItemLockedListener.onItemLocked(mLayoutManager.findViewByPosition(position), position, shouldAnimate);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSidePadding(w);
    }

    private void updateSidePadding(int width) {
        if (width <= 0 || mCellWidth <= 0) {
            return;
        }
        int left = Math.max(0, (width - mCellWidth) / 2);
        int right = Math.max(0, width - mCellWidth - left);
        if (left != getPaddingLeft() || right != getPaddingRight()) {
            setPadding(left, getPaddingTop(), right, getPaddingBottom());
            // The locked cell stays in the middle when the side padding changes.
            if (mLockedPosition != NO_POSITION) {
                mLayoutManager.scrollToPositionWithOffset(mLockedPosition, 0);
            }
        }
    }

    public interface OnItemLockedListener {
        void onItemLocked(View view, int position, boolean shouldAnimate);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
