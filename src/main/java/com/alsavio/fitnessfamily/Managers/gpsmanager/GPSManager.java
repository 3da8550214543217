package com.alsavio.fitnessfamily.Managers.gpsmanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Records the route of the running workout from the location service and works out its distance
 * and calories. The route is one shared list of points, emptied by init() and
 * clearRunningActivityLocationArray().
 */
public class GPSManager {

    public interface GPSManagerCallbacksListener {
        void notifyToRunningActivity(Location location);

        boolean isActivityPaused();
    }

    private static final long kMinTimeBetweenUpdatesMillis = 1000;
    /**
     * Fixes less accurate than this (in metres) are kept but left out of distance, calories and
     * the map.
     */
    private static final float kMaxAccuracyMeters = 50;
    /**
     * Calories per kg of body weight and per km: running, and walking (walk, warm-up and
     * cool-down intervals).
     */
    private static final double kRunCaloriesPerKgPerKm = 1.036;
    private static final double kWalkCaloriesPerKgPerKm = 0.53;

    private static final int kRouteColor = 0xFF7ED321;
    private static final int kPausedRouteColor = 0xFF9B9B9B;
    private static final float kRouteWidth = 12;

    private static GPSManager instance;

    private final ArrayList<RunningActivityLocation> runningActivityLocationArray = new ArrayList<>();
    private GPSManagerCallbacksListener delegate;
    private LocationListener locationListener;

    private GPSManager() {
    }

    public static GPSManager sharedInstance() {
        if (instance == null) {
            instance = new GPSManager();
        }
        return instance;
    }

    private static Context getContext() {
        return FitnessApplication.getContext();
    }

    private static LocationManager getLocationManager() {
        return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /***************** Tracking ******************/

    /**
     * Location permission is granted and a location provider is on.
     */
    public boolean isGPSAvailable() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager locationManager = getLocationManager();
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Starts a new route: empties the points and asks the location service for updates, from GPS
     * when it is on, else from the network.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        stopGPSTracking();
        runningActivityLocationArray.clear();

        LocationManager locationManager = getLocationManager();
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (delegate != null) {
                    delegate.notifyToRunningActivity(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            locationManager.requestLocationUpdates(provider, kMinTimeBetweenUpdatesMillis, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.i("GPSManager", "no location permission: " + e.getMessage());
            locationListener = null;
        }
    }

    public void setDelegate(GPSManagerCallbacksListener delegate) {
        this.delegate = delegate;
    }

    public void stopGPSTracking() {
        if (locationListener != null) {
            getLocationManager().removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Paused while the workout is paused, inaccurate when the fix is less accurate than 50 m,
     * else active.
     */
    public RunningActivityLocation.RunningActivityLocationStatus statusForLocation(Location location) {
        if (delegate != null && delegate.isActivityPaused()) {
            return RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusPaused;
        }
        if (location.hasAccuracy() && location.getAccuracy() > kMaxAccuracyMeters) {
            return RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusInaccurate;
        }
        return RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive;
    }

    public ArrayList<RunningActivityLocation> getRunningActivityLocationArray() {
        return runningActivityLocationArray;
    }

    public void clearRunningActivityLocationArray() {
        runningActivityLocationArray.clear();
    }

    /**
     * A route needs at least two accurate points to be worth keeping.
     */
    public boolean isMapNeeded() {
        return getLocationArrayWithHighAccuracy(runningActivityLocationArray).size() > 1;
    }

    /***************** Route figures ******************/

    /**
     * The points that are not inaccurate, in their order.
     */
    public ArrayList<RunningActivityLocation> getLocationArrayWithHighAccuracy(ArrayList<RunningActivityLocation> locations) {
        ArrayList<RunningActivityLocation> accurateLocations = new ArrayList<>();
        if (locations != null) {
            for (RunningActivityLocation location : locations) {
                if (location.getLocation() != null && location.getRunningActivityLocationStatus() != RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusInaccurate) {
                    accurateLocations.add(location);
                }
            }
        }
        return accurateLocations;
    }

    private static boolean isPaused(RunningActivityLocation location) {
        return location.getRunningActivityLocationStatus() == RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusPaused;
    }

    /**
     * A segment counts unless both of its ends were recorded while the workout was paused.
     */
    private static boolean isCountedSegment(RunningActivityLocation from, RunningActivityLocation to) {
        return !(isPaused(from) && isPaused(to));
    }

    private static double metersBetween(RunningActivityLocation from, RunningActivityLocation to) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLocation().getLatitude(), from.getLocation().getLongitude(),
                to.getLocation().getLatitude(), to.getLocation().getLongitude(), result);
        return result[0];
    }

    /**
     * Length of the route in km, over its accurate points.
     */
    public double kilometersRunWithLocationPoints(ArrayList<RunningActivityLocation> locations) {
        ArrayList<RunningActivityLocation> accurateLocations = getLocationArrayWithHighAccuracy(locations);
        double meters = 0;
        for (int i = 1; i < accurateLocations.size(); i++) {
            if (isCountedSegment(accurateLocations.get(i - 1), accurateLocations.get(i))) {
                meters += metersBetween(accurateLocations.get(i - 1), accurateLocations.get(i));
            }
        }
        return meters / 1000;
    }

    /**
     * Calories of the route for a body weight in kg: each counted segment burns its km times the
     * weight times the rate of the interval it ended in (walking rate for walk, warm-up and
     * cool-down, running rate otherwise). A weight of 0 gives 0.
     */
    public double caloriesBurnedRunningThroughLocations(ArrayList<RunningActivityLocation> locations, double weightKg) {
        ArrayList<RunningActivityLocation> accurateLocations = getLocationArrayWithHighAccuracy(locations);
        double calories = 0;
        for (int i = 1; i < accurateLocations.size(); i++) {
            RunningActivityLocation from = accurateLocations.get(i - 1);
            RunningActivityLocation to = accurateLocations.get(i);
            if (isCountedSegment(from, to)) {
                calories += metersBetween(from, to) / 1000 * weightKg * caloriesRateForActivityType(to.getActivityType());
            }
        }
        return calories;
    }

    private static double caloriesRateForActivityType(String activityType) {
        if ("Walk".equalsIgnoreCase(activityType) || "Warmup".equalsIgnoreCase(activityType) || "Cooldown".equalsIgnoreCase(activityType)) {
            return kWalkCaloriesPerKgPerKm;
        }
        return kRunCaloriesPerKgPerKm;
    }

    /**
     * Rounds a distance to two decimals, e.g. 5.236 to 5.24.
     */
    public double roundTotalKilometers(double distance) {
        return Math.round(distance * 100) / 100.0;
    }

    /***************** Map ******************/

    /**
     * The route as map lines. dashed gives the parts run through a pause, grey and dashed; else
     * the counted parts, one solid line per stretch without a pause.
     */
    public ArrayList<PolylineOptions> drawOnMap(ArrayList<RunningActivityLocation> locations, boolean dashed) {
        ArrayList<PolylineOptions> lines = new ArrayList<>();
        PolylineOptions currentLine = null;
        for (int i = 1; i < locations.size(); i++) {
            RunningActivityLocation from = locations.get(i - 1);
            RunningActivityLocation to = locations.get(i);
            boolean isDashedSegment = isPaused(from) || isPaused(to);
            if (isDashedSegment != dashed) {
                currentLine = null;
                continue;
            }
            if (currentLine == null) {
                currentLine = newLine(dashed);
                currentLine.add(new LatLng(from.getLocation().getLatitude(), from.getLocation().getLongitude()));
                lines.add(currentLine);
            }
            currentLine.add(new LatLng(to.getLocation().getLatitude(), to.getLocation().getLongitude()));
        }
        return lines;
    }

    private static PolylineOptions newLine(boolean dashed) {
        PolylineOptions line = new PolylineOptions().width(kRouteWidth).color(dashed ? kPausedRouteColor : kRouteColor);
        if (dashed) {
            line.pattern(Arrays.asList(new Dash(30), new Gap(20)));
        }
        return line;
    }
}
