/*
 * Draws a stored run on a Google map. onCreate looks up the HistoryData by its id, sets the title
 * from its completion date, and asks the map fragment for the map asynchronously. When the map
 * arrives, addMapRoute filters the route through GPSManager, adds both sets of polylines, puts
 * markers on the first and last kept points, and waits for the map to finish loading before it
 * moves the camera. mHistoryData is shared by the two steps and is always set before the map
 * callback can run.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The route of a past run, found by the history id in the extra "history.data.id", drawn on a
 * map as on the workout summary: dashed and solid lines, start and finish markers, the camera
 * fitted to the solid lines.
 */
public class MapDetailsActivity extends BaseActivity {

    public static final String EXTRA_HISTORY_DATA_ID = "history.data.id";

    private HistoryData mHistoryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_details);

        // The id comes from the intent extra. The title below formats completionDate as a long
        // date in the default locale.
        mHistoryData = DataManager.sharedInstance().getHistoryDataForHistoryID(getIntent().getStringExtra(EXTRA_HISTORY_DATA_ID));

        ((TextView) findViewById(R.id.tv_map_details_title)).setText(
                DateFormat.getDateInstance(DateFormat.LONG).format(mHistoryData.completionDate));
        findViewById(R.id.iv_map_details_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_details_map);
        // The callback runs later on the main thread, after onCreate has already set mHistoryData.
        mapFragment.getMapAsync(googleMap -> addMapRoute(googleMap));
    }

    private void addMapRoute(final GoogleMap googleMap) {
        final LatLngBounds.Builder mapBounds = new LatLngBounds.Builder();

        // The filtered list feeds the lines and both markers, so the markers sit on the first and
        // last points that were kept.
        ArrayList<RunningActivityLocation> runningLocationsArray = GPSManager.sharedInstance().getLocationArrayWithHighAccuracy(mHistoryData.runLocationPointsArray);
        // Lines from the true call are drawn but left out of the bounds.
        for (PolylineOptions line : GPSManager.sharedInstance().drawOnMap(runningLocationsArray, true)) {
            googleMap.addPolyline(line);
        }
        // Only the lines from the false call feed mapBounds, so they alone decide where the camera
        // goes.
        for (PolylineOptions line : GPSManager.sharedInstance().drawOnMap(runningLocationsArray, false)) {
            googleMap.addPolyline(line);
            for (LatLng point : line.getPoints()) {
                mapBounds.include(point);
            }
        }

        // The filtered list needs at least one point. With exactly one, the start and finish
        // markers land on the same spot.
        RunningActivityLocation start = runningLocationsArray.get(0);
        RunningActivityLocation finish = runningLocationsArray.get(runningLocationsArray.size() - 1);
        // The start icon is anchored at its centre, so it sits right on the point.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(start.getLocation().getLatitude(), start.getLocation().getLongitude()))
                .title("Start")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_startpoint))
                .anchor(0.5f, 0.5f));
        // The finish icon is anchored at its bottom-right corner, so that corner touches the last
        // point.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(finish.getLocation().getLatitude(), finish.getLocation().getLongitude()))
                .title("Finish")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finishline))
                .anchor(1f, 1f));

        // the markers must not be cut at the edges
        final int markerPadding = (int) (ContextCompat.getDrawable(this, R.drawable.map_finishline).getIntrinsicHeight() * 1.2f);
        // Uses the padding computed above: a 40 px tall icon gives 48 px. newLatLngBounds with
        // padding needs the map laid out, so the camera move waits for onMapLoaded. build() throws
        // if no point was included.
        googleMap.setOnMapLoadedCallback(() -> googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), markerPadding)));
    }
}
