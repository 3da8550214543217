package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;

/**
 * The stats strip of the workout summary: a row of cells (icon, value, title), e.g. distance,
 * calories and duration, and a share cell while the route map is open.
 */
public class EndWorkoutDataCollection extends LinearLayout {

    /**
     * One cell of the strip. Its view asks the cell for the listener at each tap, so a listener
     * set or cleared after setUpData takes effect.
     */
    public static class EndWorkoutDataCell {
        public int iconResId;
        public String title;
        public String value;

        private View.OnClickListener onClickListener;

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    private ArrayList<EndWorkoutDataCell> mCells = new ArrayList<>();
    private final ArrayList<View> mCellViews = new ArrayList<>();
    private View mShareCellView;

    public EndWorkoutDataCollection(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setUpData(ArrayList<EndWorkoutDataCell> cells) {
        removeAllViews();
        mCellViews.clear();
        mShareCellView = null;
        mCells = cells;
        for (final EndWorkoutDataCell cell : cells) {
            View cellView = createCellView(cell.iconResId, cell.value, cell.title);
            cellView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cell.onClickListener != null) {
                        cell.onClickListener.onClick(v);
                    }
                }
            });
            mCellViews.add(cellView);
            addView(cellView);
        }
    }

    public void updateCell(int index, int value) {
        mCells.get(index).value = String.valueOf(value);
        ((TextView) mCellViews.get(index).findViewById(R.id.tv_end_workout_data_cell_value)).setText(mCells.get(index).value);
    }

    /**
     * Gives the strip its own dark background so it reads over the map.
     */
    public void setVisualForMap() {
        setBackgroundColor(getResources().getColor(R.color.end_workout_data_map_background));
    }

    public void addShareCell(View.OnClickListener onClickListener) {
        if (mShareCellView != null) {
            return;
        }
        mShareCellView = createCellView(R.drawable.btn_share, "", getResources().getString(R.string.end_workout_data_share));
        mShareCellView.setOnClickListener(onClickListener);
        addView(mShareCellView);
    }

    public void removeShareCell() {
        if (mShareCellView != null) {
            removeView(mShareCellView);
            mShareCellView = null;
        }
    }

    private View createCellView(int iconResId, String value, String title) {
        View cellView = LayoutInflater.from(getContext()).inflate(R.layout.view_end_workout_data_cell, this, false);
        LayoutParams params = (LayoutParams) cellView.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        ((ImageView) cellView.findViewById(R.id.iv_end_workout_data_cell_icon)).setImageResource(iconResId);
        ((TextView) cellView.findViewById(R.id.tv_end_workout_data_cell_value)).setText(value);
        ((TextView) cellView.findViewById(R.id.tv_end_workout_data_cell_title)).setText(title);
        return cellView;
    }
}
