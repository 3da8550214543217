package com.nortedex.usermanager.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the profile kit: its fonts, photo scaling, unit conversions and age.
 */
public class UserManagerUtils {

    /**
     * Scaling modes of decodeFile and createScaledBitmap: CROP fills the target size and cuts off
     * what sticks out, FIT keeps the whole picture inside it.
     */
    public static final int SCALING_LOGIC_CROP = 1;
    public static final int SCALING_LOGIC_FIT = 2;

    private static final double kLbsInKg = 2.20462;
    private static final double kCmInInch = 2.54;

    private static Map<String, Typeface> typefaceMap = new HashMap<>();
    private static ProgressDialog progressDialog;

    /**
     * The fonts the kit uses, by style name ("Regular", "Light", ...).
     */
    public static void setTypefaceMap(Map<String, Typeface> map) {
        typefaceMap = map != null ? map : new HashMap<>();
    }

    /**
     * The font of a style; the default font when the app gave none for it.
     */
    public static Typeface getFont(Context context, String styleName, boolean isBold) {
        Typeface typeface = typefaceMap.get(styleName);
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return isBold ? Typeface.create(typeface, Typeface.BOLD) : typeface;
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /***************** Pictures ******************/

    /**
     * Decodes a picture subsampled by a power of two so that it is still at least the target size
     * (FIT: in one dimension, CROP: in both). Null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, int scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (isLargerThanTarget(options.outWidth / (sampleSize * 2), options.outHeight / (sampleSize * 2), dstWidth, dstHeight, scalingLogic)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean isLargerThanTarget(int width, int height, int dstWidth, int dstHeight, int scalingLogic) {
        if (scalingLogic == SCALING_LOGIC_FIT) {
            return width >= dstWidth || height >= dstHeight;
        }
        return width >= dstWidth && height >= dstHeight;
    }

    /**
     * Scales a picture to the target size (FIT: inside it, keeping the proportions; CROP: filling
     * it, cutting the centre out) and compresses it with the given format and quality. Null for a
     * null picture.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int scalingLogic, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        float widthRatio = (float) dstWidth / bitmap.getWidth();
        float heightRatio = (float) dstHeight / bitmap.getHeight();
        Bitmap scaled;
        if (scalingLogic == SCALING_LOGIC_FIT) {
            float ratio = Math.min(widthRatio, heightRatio);
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        } else {
            float ratio = Math.max(widthRatio, heightRatio);
            int cropWidth = Math.round(dstWidth / ratio);
            int cropHeight = Math.round(dstHeight / ratio);
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            scaled = Bitmap.createScaledBitmap(cropped, dstWidth, dstHeight, true);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        scaled.compress(format, quality, outputStream);
        byte[] bytes = outputStream.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressed != null ? compressed : scaled;
    }

    /***************** Units ******************/

    /**
     * Pounds to kg; rounded to the nearest half when shouldRound is true.
     */
    public static double calculateLbsToKg(double lbs, boolean shouldRound) {
        double kg = lbs / kLbsInKg;
        return shouldRound ? Math.round(kg * 2) / 2.0 : kg;
    }

    /**
     * kg to pounds; rounded to the nearest half when shouldRound is true, e.g. 80 kg gives 176.5.
     */
    public static double calculateKgToLbs(double kg, boolean shouldRound) {
        double lbs = kg * kLbsInKg;
        return shouldRound ? Math.round(lbs * 2) / 2.0 : lbs;
    }

    /**
     * Feet and inches to cm; rounded to the nearest half when shouldRound is true.
     */
    public static double calculateFootToCm(int feet, int inches, boolean shouldRound) {
        double cm = (feet * 12 + inches) * kCmInInch;
        return shouldRound ? Math.round(cm * 2) / 2.0 : cm;
    }

    /**
     * cm to {feet, inches}, the inches 0..11, e.g. 180 cm gives {5, 11}.
     */
    public static int[] calculateCmToFoot(double cm) {
        int totalInches = (int) Math.round(cm / kCmInInch);
        return new int[]{totalInches / 12, totalInches % 12};
    }

    /***************** Age ******************/

    /**
     * Whole years from a birth date (epoch ms) to today, as text.
     */
    public static String getDisplayedAgeFromTimestamp(long birthMillis) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthMillis);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(Math.max(0, age));
    }
}
