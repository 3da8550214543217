package com.nortedex.f22share;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers of the share kit.
 */
public class Utils {
	private static final double LBS_IN_KG = 2.20462262;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean isValidArrayListAndHasValue(ArrayList<?> list) {
		return list != null && !list.isEmpty();
	}

	public static int dpToPix(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * Size of the whole display in pixels, system bars included: [0] width, [1] height.
	 */
	public static int[] getRealScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getRealSize(size);
		return new int[]{size.x, size.y};
	}

	/**
	 * The distance with two decimals, without its unit.
	 */
	public static String getTextForDistance(double distanceInLongUnits) {
		return String.format(Locale.US, "%.2f", distanceInLongUnits);
	}

	/**
	 * The duration as "m:ss min", or "h:mm:ss hr" from one hour on. The unit is always the last
	 * token after a space.
	 */
	public static String getDurationAsString(Context context, long millis) {
		long totalSeconds = millis / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds) + " "
					+ context.getString(R.string.category_hr);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds) + " "
				+ context.getString(R.string.category_min);
	}

	/**
	 * The calories without their unit.
	 */
	public static String getCaloriesAsString(int calories) {
		return String.valueOf(calories);
	}

	/**
	 * The weight (given in kg) in kg or lbs, without its unit: whole numbers without decimals,
	 * others with one.
	 */
	public static String getWeightAsString(double weight, boolean isMetric) {
		double value = isMetric ? weight : weight * LBS_IN_KG;
		value = Math.round(value * 10) / 10.0;
		if (value == Math.floor(value)) {
			return String.valueOf((long) value);
		}
		return String.format(Locale.US, "%.1f", value);
	}
}
