package com.nortedex.usermanager.model.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.usermanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A row of equal cells under the profile header (wins, days active...), each with its icon, value
 * and title.
 */
public class ProfileCollectionView extends LinearLayout {

    public ProfileCollectionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Lays the cells out from left to right by their cellPosition. A cell without a listener only
     * shows its value.
     */
    public void setUpData(ArrayList<ProfileCollectionCellData> cells) {
        removeAllViews();
        ArrayList<ProfileCollectionCellData> sortedCells = new ArrayList<>(cells);
        Collections.sort(sortedCells, new Comparator<ProfileCollectionCellData>() {
            @Override
            public int compare(ProfileCollectionCellData first, ProfileCollectionCellData second) {
                return first.cellPosition - second.cellPosition;
            }
        });

        for (ProfileCollectionCellData cell : sortedCells) {
            View cellView = LayoutInflater.from(getContext()).inflate(R.layout.profile_collection_cell, this, false);
            ((ImageView) cellView.findViewById(R.id.profile_collection_cell_image)).setImageResource(cell.imageResId);
            ((TextView) cellView.findViewById(R.id.profile_collection_cell_value)).setText(cell.value);
            ((TextView) cellView.findViewById(R.id.profile_collection_cell_title)).setText(cell.title);
            if (cell.getOnClickListener() != null) {
                cellView.setOnClickListener(cell.getOnClickListener());
            } else {
                cellView.setClickable(false);
            }
            addView(cellView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
