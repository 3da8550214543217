package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

/**
 * Renders the layout the categories other than Inspiration share: a picture filling the square,
 * a title, a main text, a line of stats (the workout's distance, duration and calories unless the
 * category sets another), and the app's logo and name.
 */
class StatsImageGenerator extends ImageGenerator {
	static final int IMAGE_SIZE = 1080;

	private final ImageView imageView;
	private final TextView titleText;
	private final TextView mainText;
	private final TextView statsText;
	private final ParamsObject paramsObject;

	StatsImageGenerator(Context context, ParamsObject paramsObject) {
		super(context, R.layout.share_category_layout, paramsObject.getAppName(),
				paramsObject.getAppLogoResourceID());
		this.paramsObject = paramsObject;
		imageView = mainImage.findViewById(R.id.category_image);
		titleText = mainImage.findViewById(R.id.category_title_text);
		mainText = mainImage.findViewById(R.id.category_main_text);
		statsText = mainImage.findViewById(R.id.category_stats_text);
		statsText.setText(getStatsLine(context, paramsObject));
	}

	void setImage(Bitmap image) {
		imageView.setImageBitmap(image);
	}

	void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	void setTitle(int titleRes) {
		titleText.setText(titleRes);
	}

	void setMainText(CharSequence text) {
		mainText.setText(text);
	}

	void setBackgroundColorResource(int colorRes) {
		mainImage.setBackgroundColor(ContextCompat.getColor(mainImage.getContext(), colorRes));
	}

	/**
	 * The distance as the main text, or the duration when there is no distance.
	 */
	void showDistanceOrDuration() {
		Context context = mainImage.getContext();
		mainText.setText(paramsObject.getDistanceInLongUnits() >= 0.01 ? getDistanceText(context, paramsObject)
				: Utils.getDurationAsString(context, paramsObject.getDurationInMillis()));
	}

	/**
	 * The weight as the main text, with the reps and the duration as the stats.
	 */
	void showWeight(double weight) {
		Context context = mainImage.getContext();
		mainText.setText(getWeightText(context, weight, paramsObject.isMeasurementUnitMetric()));
		statsText.setText(getRepsAndDurationLine(context, paramsObject));
	}

	/**
	 * Distance, duration and calories of the workout, each only when it is there, e.g.
	 * "5.00 km   25:30 min   300 cal".
	 */
	private static String getStatsLine(Context context, ParamsObject paramsObject) {
		StringBuilder line = new StringBuilder();
		if (paramsObject.getDistanceInLongUnits() >= 0.01) {
			line.append(getDistanceText(context, paramsObject));
		}
		if (paramsObject.getDurationInMillis() >= 1000) {
			appendPart(line, Utils.getDurationAsString(context, paramsObject.getDurationInMillis()));
		}
		if (paramsObject.getCalories() > 0) {
			appendPart(line, Utils.getCaloriesAsString(paramsObject.getCalories()) + " "
					+ context.getString(R.string.category_cal));
		}
		return line.toString();
	}

	/**
	 * Reps and duration of the workout, each only when it is there, e.g. "12 reps   1:30 min".
	 */
	private static String getRepsAndDurationLine(Context context, ParamsObject paramsObject) {
		StringBuilder line = new StringBuilder();
		if (paramsObject.getReps() > 0) {
			line.append(paramsObject.getReps()).append(" ").append(context.getString(R.string.category_reps));
		}
		if (paramsObject.getDurationInMillis() >= 1000) {
			appendPart(line, Utils.getDurationAsString(context, paramsObject.getDurationInMillis()));
		}
		return line.toString();
	}

	private static String getDistanceText(Context context, ParamsObject paramsObject) {
		return Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " "
				+ context.getString(paramsObject.isMeasurementUnitMetric() ? R.string.category_km
						: R.string.category_mi);
	}

	private static String getWeightText(Context context, double weight, boolean isMetric) {
		return Utils.getWeightAsString(weight, isMetric) + " "
				+ context.getString(isMetric ? R.string.category_kg : R.string.category_lbs);
	}

	private static void appendPart(StringBuilder line, String part) {
		if (line.length() > 0) {
			line.append("   ");
		}
		line.append(part);
	}

	/**
	 * The picture in black and white.
	 */
	static Bitmap toBlackAndWhite(Bitmap image) {
		Bitmap filtered = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(filtered).drawBitmap(image, 0, 0, paint);
		return filtered;
	}

	/**
	 * The route drawn as a line on a transparent square, fitted with a margin. Segments between
	 * two points of type 1 (paused) are left out, as in the route length.
	 */
	static Bitmap drawRoute(ArrayList<LocationPoint> route, int color) {
		Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
		if (!Utils.isValidArrayListAndHasValue(route)) {
			return bitmap;
		}

		// Longitudes shrink with the cosine of the latitude
		double meanLatitude = 0;
		for (LocationPoint point : route) {
			meanLatitude += point.getLatitude();
		}
		double lonScale = Math.cos(Math.toRadians(meanLatitude / route.size()));

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (LocationPoint point : route) {
			double x = point.getLongitude() * lonScale;
			double y = point.getLatitude();
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		double margin = IMAGE_SIZE * 0.15;
		double span = Math.max(Math.max(maxX - minX, maxY - minY), 1e-9);
		double scale = (IMAGE_SIZE - 2 * margin) / span;
		// Center the route in the square
		double offsetX = (IMAGE_SIZE - (maxX - minX) * scale) / 2;
		double offsetY = (IMAGE_SIZE - (maxY - minY) * scale) / 2;

		Path path = new Path();
		for (int i = 0; i < route.size(); i++) {
			LocationPoint point = route.get(i);
			float x = (float) (offsetX + (point.getLongitude() * lonScale - minX) * scale);
			// North is up
			float y = (float) (IMAGE_SIZE - offsetY - (point.getLatitude() - minY) * scale);
			boolean skipped = i > 0 && point.getPointType() == 1 && route.get(i - 1).getPointType() == 1;
			if (i == 0 || skipped) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(14);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		new Canvas(bitmap).drawPath(path, paint);
		return bitmap;
	}
}
