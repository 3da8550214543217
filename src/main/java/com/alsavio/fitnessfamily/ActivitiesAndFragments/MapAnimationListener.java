/*
 * Drives the map open/close animation from the map state before the toggle, working directly on
 * the activity's package-visible fields. At the start it refits the camera: closing restores the
 * padded framing from addMapRoute, while opening drops the vertical padding and fits the route
 * into an explicit box. At the end, opening adds the share cell and swaps in the close button, and
 * closing removes the share cell and shows the open button again.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.view.View;
import android.view.animation.Animation;

import com.alsavio.fitnessfamily.Animations.BaseAnimationListener;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.google.android.gms.maps.CameraUpdateFactory;

class MapAnimationListener extends BaseAnimationListener {

    final EndWorkoutActivity activity;
    final boolean wasMapOpen;

    MapAnimationListener(EndWorkoutActivity activity, boolean wasMapOpen) {
        super();

        this.activity = activity;

        this.wasMapOpen = wasMapOpen;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (wasMapOpen) {
            activity.ivCloseMap.setVisibility(View.GONE);

            activity.mGoogleMap.setPadding(FitnessUtils.dpToPix(100),activity.paddingTop,FitnessUtils.dpToPix(100),activity.paddingBottom);
            activity.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(activity.mapBounds.build(),  (int) (activity.markerHeight * 1.2f)));
        } else {

            activity.mGoogleMap.setPadding(FitnessUtils.dpToPix(100),0,FitnessUtils.dpToPix(100),0);

            // For a 1080 x 2200 screen the box is 1466 px tall and 1080 px plus 200 dp wide.
            int mapHeight = AppearanceManager.sharedInstance().getRealScreenSize()[1] / 3 * 2;
            int mapWidth = AppearanceManager.sharedInstance().getRealScreenSize()[0] + FitnessUtils.dpToPix(200);


            activity.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(activity.mapBounds.build(), mapWidth, mapHeight, (int)(activity.markerHeight * 1.2f)));
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!wasMapOpen) {
            activity.endWorkoutDataCollection.addShareCell(view -> activity.onMapShareClick(view));
            activity.ivCloseMap.setVisibility(View.VISIBLE);
            activity.ivOpenMap.setVisibility(View.GONE);
            activity.ivCloseMap.setOnClickListener(view -> activity.changeMapVisibleState());
        } else {
            activity.endWorkoutDataCollection.removeShareCell();
            activity.ivOpenMap.setVisibility(View.VISIBLE);
        }
    }
}
