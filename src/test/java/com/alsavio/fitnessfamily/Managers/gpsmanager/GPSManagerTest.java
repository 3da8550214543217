/*
 * Feeds fixes five seconds apart through Robolectric's location manager into GPSManager, with
 * fine-location permission granted and the GPS provider on. The delegate set in startTracking
 * turns each fix into a RunningActivityLocation tagged with the current interval type. It tags
 * each point with a status from statusForLocation and appends it to GPSManager's own array. The
 * tests then read distance and calories off that array and compare them with
 * Location.distanceBetween over the same latitudes.
 */
package com.alsavio.fitnessfamily.Managers.gpsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * A route fed through the location service while a workout runs, recorded the way the workout
 * screen records it.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSManagerTest {

    // 0.001 degree of latitude is about 111 m.
    private static final double kStep = 0.001;

    /**
     * A shared instance, so its location array is the one the delegate fills and the distance
     * methods read.
     */
    private final GPSManager gpsManager = GPSManager.sharedInstance();
    private LocationManager locationManager;
    /**
     * Read through isActivityPaused, so flipping this flag between fixes marks the fixes that
     * follow as paused.
     */
    private boolean paused;
    /**
     * The interval type stamped on each point from now on; changing it moves later segments into
     * another calorie rate.
     */
    private String activityType = "Run";
    /**
     * Starting clock in milliseconds; fix() adds 5000 before each location, so fixes are always 5
     * s apart and increasing.
     */
    private long time = 1_000_000;

    @Before
    public void startTracking() {
        Application application = RuntimeEnvironment.getApplication();
        // Fine-location permission must be granted before isGPSAvailable and init, or neither
        // would see it.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        assertTrue(gpsManager.isGPSAvailable());
        gpsManager.init();
        // As WorkoutActivity's delegate: every fix becomes a point tagged with the interval type.
        gpsManager.setDelegate(new GPSManager.GPSManagerCallbacksListener() {
            @Override
            public void notifyToRunningActivity(Location location) {
                RunningActivityLocation runningActivityLocation = new RunningActivityLocation();
                PointLocation pointLocation = new PointLocation();
                pointLocation.setLatitude(location.getLatitude());
                pointLocation.setAccuracy(location.getAccuracy());
                pointLocation.setLongitude(location.getLongitude());
                pointLocation.setTime(location.getTime());
                runningActivityLocation.setActivityType(activityType);
                runningActivityLocation.setRunningActivityLocationStatus(gpsManager.statusForLocation(location));
                runningActivityLocation.setLocation(pointLocation);
                // Appends to the array owned by GPSManager, the same list the tests pass back to
                // its distance and calorie methods.
                gpsManager.getRunningActivityLocationArray().add(runningActivityLocation);
            }

            @Override
            public boolean isActivityPaused() {
                return paused;
            }
        });
    }

    private void fix(int northSteps, float accuracy) {
        time += 5000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(32.0 + northSteps * kStep);
        location.setLongitude(34.8);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Elapsed time is kept equal to the wall time, converted from milliseconds to nanoseconds.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        shadowOf(locationManager).simulateLocation(location);
        // The location listener runs on the main looper, so the point only reaches the array after
        // this idle.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Computes the expected distance with the platform's own formula, so no measured metre figure
     * is hard-coded.
     */
    private static double metersNorth(int steps) {
        float[] result = new float[1];
        Location.distanceBetween(32.0, 34.8, 32.0 + steps * kStep, 34.8, result);
        return result[0];
    }

    @Test
    public void distanceAndCaloriesOfARoute() {
        fix(0, 5);
        fix(1, 5);
        fix(2, 5);
        activityType = "Walk";
        fix(3, 5);
        ArrayList<RunningActivityLocation> route = gpsManager.getRunningActivityLocationArray();

        assertEquals(4, route.size());
        assertTrue(gpsManager.isMapNeeded());
        // Three steps north come to roughly 0.333 km.
        double km = metersNorth(3) / 1000;
        assertEquals(km, gpsManager.kilometersRunWithLocationPoints(route), 0.001);
        // The segments into fixes 1 and 2 ran, about 0.222 km. The segment into fix 3 is walked,
        // about 0.111 km, because fix 3 was tagged Walk.
        double runKm = metersNorth(2) / 1000;
        double walkKm = km - runKm;
        // With 70 as the second argument: 70 × (0.222 × 1.036 + 0.111 × 0.53) ≈ 20.2.
        assertEquals(70 * (runKm * 1.036 + walkKm * 0.53), gpsManager.caloriesBurnedRunningThroughLocations(route, 70), 0.1);
        assertEquals(0, gpsManager.caloriesBurnedRunningThroughLocations(route, 0), 0);
    }

    @Test
    public void pausedAndInaccurateFixesDoNotCount() {
        fix(0, 5);
        fix(1, 5);
        fix(9, 200);
        paused = true;
        fix(2, 5);
        fix(5, 5);
        paused = false;
        fix(6, 5);
        ArrayList<RunningActivityLocation> route = gpsManager.getRunningActivityLocationArray();

        // Counted: 0-1, 1-2 (into the pause) and 5-6 (out of it); not 2-5 nor the inaccurate fix.
        assertEquals(3 * metersNorth(1) / 1000, gpsManager.kilometersRunWithLocationPoints(route), 0.001);
        // Six fixes were recorded, and only the one with 200 m accuracy is filtered out.
        assertEquals(5, gpsManager.getLocationArrayWithHighAccuracy(route).size());
    }
}
