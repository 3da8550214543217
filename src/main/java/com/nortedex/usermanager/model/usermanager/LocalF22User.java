/*
 * Keeps the user's profile (name, gender, birth date, weight, height and two metric-unit flags) in
 * SharedPreferences, and the picture as a JPEG in the app's files directory, behind one instance
 * that makeInstance creates and get returns. Each setter taking a timestamp also records a
 * snapshot of the six health values in a map keyed by that timestamp, saved as one JSON string. A
 * snapshot within 30 seconds of an existing key overwrites that entry. getUserWeightForDate reads
 * this history, preferring the nearest snapshot before the given time, then the nearest after it.
 */
package com.nortedex.usermanager.model.usermanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nortedex.usermanager.model.UserManagerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class LocalF22User {

    /**
     * Set by the first makeInstance call only; later calls keep the first context and preferences.
     */
    private static LocalF22User instance = null;
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_WEIGHT = "Weight";
    public static final String KEY_AGE = "Age";
    private static final String DEFAULT_NAME = "Awesome Me";
    private static final String KEY_F22U_NAME = "user.preferences.user_name";
    private static final String KEY_F22U_GENDER = "user.preferences.gender";
    private static final String KEY_F22U_BIRTH_DATE = "user.preferences.birthdate";
    private static final String KEY_F22U_IS_METRIC_WEIGHT = "user.preferences.ShouldUseMetricForWeight";
    private static final String KEY_F22U_WEIGHT = "user.preferences.weight";
    private static final String KEY_F22U_IS_METRIC_HEIGHT = "user.preferences.ShouldUseMetricForHeight";
    private static final String KEY_F22U_HEIGHT = "user.preferences.height";
    private static final String KEY_F22U_ARRAY = "user.preferences.array";
    private static final String IMAGE_FILE_NAME = "profile_user_image.jpg";
    public static final String GENDER_FEMALE = "f";
    public static final String GENDER_MALE = "m";
    /**
     * Used only to locate the files directory for the profile image.
     */
    private Context mContext;
    /**
     * Snapshot history keyed by millisecond timestamps written as decimal strings, ordered newest
     * first by KeyMapComparator(false).
     */
    private TreeMap<String, PHealthData> healthDataMap;

    private Gson gson;
    private SharedPreferences mPrefs;

    private LocalF22User() {
    }

    /**
     * instance is assigned before initUserMap because that method's setters reach getUserObject,
     * which reads the profile through get(); gson and mPrefs must also be set first since
     * initUserMap parses the stored history.
     */
    public static void makeInstance(Context mContext, SharedPreferences mPrefs) {
        if (instance == null) {
            instance = new LocalF22User();
            instance.mContext = mContext;
            instance.mPrefs = mPrefs;
            instance.gson = new Gson();
            instance.initUserMap();
        }
    }

    /**
     * Throws instead of returning null, so every caller depends on makeInstance having run
     * earlier.
     */
    public static LocalF22User get() {
        if (instance == null) {
            throw new RuntimeException("you must call LocalF22User.makeInstance() before you call LocalF22User.get()");
        }
        return instance;
    }

    public String getUserName() {
        return mPrefs.getString(KEY_F22U_NAME, DEFAULT_NAME);
    }

    public void setUserName(String pName) {
        writeToPreference(KEY_F22U_NAME, pName);
    }

    public String getUserGender() {
        return mPrefs.getString(KEY_F22U_GENDER, "");
    }

    public void setUserGender(String pGender) {
        writeToPreference(KEY_F22U_GENDER, pGender);
    }

    /**
     * The preference is written before the snapshot because getUserObject reads preferences back.
     * apply updates the in-memory values at once, so the snapshot already holds the new gender
     * even though the disk write is deferred.
     */
    public void setUserGender(String pGender, long insertion_timestamp) {
        writeToPreference(KEY_F22U_GENDER, pGender);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    public long getUserBirthDate() {
        return mPrefs.getLong(KEY_F22U_BIRTH_DATE, 0);
    }

    public void setUserBirthDate(long pBirthDate) {
        writeToPreference(KEY_F22U_BIRTH_DATE, pBirthDate);
    }

    public void setUserBirthDate(long pBirthDate, long insertion_timestamp) {
        writeToPreference(KEY_F22U_BIRTH_DATE, pBirthDate);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    /**
     * Weights are saved as the raw bits of a double, but a value stored as a plain long integer is
     * also accepted. Read as double bits, a small integer like 70 decodes to a tiny number below
     * 1, so the raw 70 is returned as 70.0. A missing value gives 0.
     */
    public double getUserWeight() {
        long value = mPrefs.getLong(KEY_F22U_WEIGHT, 0);
        double doubleValue = Double.longBitsToDouble(value);
        return doubleValue < 1 ? value : doubleValue;
    }

    /**
     * Returns 0 when no snapshot is found on either side of the given time.
     */
    public double getUserWeightForDate(long insertion_timestamp) {
        return getWeightValueFromMap(insertion_timestamp);
    }

    public void setUserWeight(double pWeight) {
        writeToPreference(KEY_F22U_WEIGHT, pWeight);
    }

    public void setUserWeight(double pWeight, long insertion_timestamp) {
        writeToPreference(KEY_F22U_WEIGHT, pWeight);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    public double getUserHeight() {
        long value = mPrefs.getLong(KEY_F22U_HEIGHT, 0);
        double doubleValue = Double.longBitsToDouble(value);
        return doubleValue < 1 ? value : doubleValue;
    }

    public void setUserHeight(double height) {
        writeToPreference(KEY_F22U_HEIGHT, height);
    }

    public void setUserHeight(double height, long insertion_timestamp) {
        writeToPreference(KEY_F22U_HEIGHT, height);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    /**
     * Both unit flags default to true, so metric is assumed until set otherwise.
     */
    public boolean isMetricWeight() {
        return mPrefs.getBoolean(KEY_F22U_IS_METRIC_WEIGHT, true);
    }

    public void setMetricWeight(boolean pValue) {
        writeToPreference(KEY_F22U_IS_METRIC_WEIGHT, pValue);
    }

    public void setMetricWeight(boolean pValue, long insertion_timestamp) {
        writeToPreference(KEY_F22U_IS_METRIC_WEIGHT, pValue);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    public boolean isMetricHeight() {
        return mPrefs.getBoolean(KEY_F22U_IS_METRIC_HEIGHT, true);
    }

    public void setMetricHeight(boolean pValue) {
        writeToPreference(KEY_F22U_IS_METRIC_HEIGHT, pValue);
    }

    public void setMetricHeight(boolean pValue, long insertion_timestamp) {
        writeToPreference(KEY_F22U_IS_METRIC_HEIGHT, pValue);
        String keyToUpdate = getKeyToUpdate(insertion_timestamp);
        if (TextUtils.isEmpty(keyToUpdate)) {
            addToUserObjectArray(insertion_timestamp);
        } else {
            updateMapValueByKey(keyToUpdate);
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
     * callers get null before any image is saved.
     */
    public Bitmap getUserImage() {
        return BitmapFactory.decodeFile(this.mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME);
    }

    /**
     * Overwrites the one image file each time, at JPEG quality 85. Any failure while opening,
     * compressing or closing is logged and reported as false.
     */
    public boolean setUserImage(Bitmap pBitmap) {
        File image_file = new File(this.mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME);
        FileOutputStream out;
        try {
            out = new FileOutputStream(image_file);
            pBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void writeToPreference(String pKey, String pString) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putString(pKey, pString);
        editor.apply();
    }

    /**
     * SharedPreferences has no double type, so the exact bit pattern is stored as a long and
     * restored with Double.longBitsToDouble.
     */
    private void writeToPreference(String pKey, double pDouble) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putLong(pKey, Double.doubleToRawLongBits(pDouble));
        editor.apply();
    }

    private void writeToPreference(String pKey, boolean pBoolean) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putBoolean(pKey, pBoolean);
        editor.apply();
    }

    private void writeToPreference(String pKey, long pLong) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putLong(pKey, pLong);
        editor.apply();
    }

    /**
     * The whole history is rewritten on every change, not just the changed entry.
     */
    private void writeObjectAsJsonToPreference(String pKey, TreeMap<String, PHealthData> obj) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putString(pKey, gson.toJson(obj));
        editor.apply();
    }

    private TreeMap<String, PHealthData> getUserTreeMap() {
        if (healthDataMap != null) {
            return healthDataMap;
        } else {
            initUserMap();
            return healthDataMap;
        }
    }

    private void initUserMap() {
        // Created before parsing, so a failed parse still leaves an empty map with the
        // newest-first ordering.
        healthDataMap = new TreeMap<>(new KeyMapComparator(false));
        String jsonData = mPrefs.getString(KEY_F22U_ARRAY, "");
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                TreeMap<String, PHealthData> value = gson.fromJson(jsonData, new TypeToken<TreeMap<String, PHealthData>>() {
                }.getType());
                healthDataMap.putAll(value);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // When no history exists but a weight was saved, this seeds one snapshot from the stored
        // values. All six setters share one timestamp: the first adds the entry and the next five
        // find it within 30 seconds and overwrite it, leaving one entry. This also rewrites a
        // plain-long weight as double bits.
        if (healthDataMap.size() == 0 && getUserWeight() > 0) {
            long timestamp = System.currentTimeMillis();
            setUserWeight(getUserWeight(), timestamp);
            setUserHeight(getUserHeight(), timestamp);
            setUserGender(getUserGender(), timestamp);
            setUserBirthDate(getUserBirthDate(), timestamp);
            setMetricWeight(isMetricWeight(), timestamp);
            setMetricHeight(isMetricHeight(), timestamp);
        }
    }

    /**
     * The new key is the exact timestamp as a string, and the whole map is saved right after.
     */
    private void addToUserObjectArray(long insertion_timestamp) {
        getUserTreeMap().put(String.valueOf(insertion_timestamp), getUserObject());
        writeObjectAsJsonToPreference(KEY_F22U_ARRAY, getUserTreeMap());
    }

    private void updateMapValueByKey(String keyToUpdate) {
        getUserTreeMap().put(keyToUpdate, getUserObject());
        writeObjectAsJsonToPreference(KEY_F22U_ARRAY, getUserTreeMap());
    }

    /**
     * Walks the history newest first and returns the first key less than 30 seconds from the
     * timestamp, or an empty string, which callers treat as no match. For a stored key 1000000 and
     * a timestamp of 1020000, the gap is 20000 ms, so that key is returned.
     */
    private String getKeyToUpdate(long insertion_timestamp) {
        String key = "";
        for (Map.Entry<String, PHealthData> entry : getUserTreeMap().entrySet()) {
            if (isIn30SecondsFilter(Long.valueOf(entry.getKey()), insertion_timestamp)) {
                key = entry.getKey();
                break;
            }
        }
        return key;
    }

    /**
     * A result of 0 means no earlier snapshot was found, so the later side is searched; a snapshot
     * whose weight is 0 also triggers that fallback.
     */
    private double getWeightValueFromMap(long insertion_timestamp) {
        double value = getPriorWeightValue(insertion_timestamp);
        if (value == 0) {
            value = getFollowingWeightValue(insertion_timestamp);
        }
        return value;
    }

    /**
     * Since the map is newest first, the first entry older than the query is the latest one before
     * it, unless an entry within 30 seconds comes earlier. For keys 5000000, 3000000 and 1000000
     * and a query of 4000000, the first key is newer and 1000000 ms away, so 3000000 is returned.
     */
    private double getPriorWeightValue(long insertion_timestamp) {
        double value = 0;
        long timestamp = 0;
        for (Map.Entry<String, PHealthData> entry : getUserTreeMap().entrySet()) {
            try {
                timestamp = Long.valueOf(entry.getKey());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (isIn30SecondsFilter(timestamp, insertion_timestamp)) {
                value = entry.getValue().getWeight();
                break;
            }
            if (timestamp != 0 && timestamp < insertion_timestamp) {
                value = entry.getValue().getWeight();
                break;
            }
        }

        return value;
    }

    /**
     * Copies the history into an oldest-first map so the first entry later than the query is the
     * nearest one after it.
     */
    private double getFollowingWeightValue(long insertion_timestamp) {
        double value = 0;
        TreeMap<String, PHealthData> reversedMap = new TreeMap<>(new KeyMapComparator(true));
        reversedMap.putAll(getUserTreeMap());

        long timestamp = 0;
        for (Map.Entry<String, PHealthData> entry : reversedMap.entrySet()) {
            try {
                timestamp = Long.valueOf(entry.getKey());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (isIn30SecondsFilter(timestamp, insertion_timestamp)) {
                value = entry.getValue().getWeight();
                break;
            }
            if (timestamp != 0 && timestamp > insertion_timestamp) {
                value = entry.getValue().getWeight();
                break;
            }
        }

        return value;
    }

    /**
     * The window is strict and symmetric: a gap of exactly 30000 ms in either direction falls
     * outside it.
     */
    private boolean isIn30SecondsFilter(long firstTimestamp, long secondTimestamp) {
        return Math.abs(firstTimestamp - secondTimestamp) < TimeUnit.SECONDS.toMillis(30);
    }

    /**
     * Builds the snapshot only from values already in preferences, which is why each timestamped
     * setter writes its own value first.
     */
    private PHealthData getUserObject() {
        PHealthData healthData = new PHealthData();
        healthData.setBirthdate(LocalF22User.get().getUserBirthDate());
        healthData.setGender(LocalF22User.get().getUserGender());
        healthData.setHeight(LocalF22User.get().getUserHeight());
        healthData.setWeight(LocalF22User.get().getUserWeight());
        healthData.setShouldUseMetricForHeight(LocalF22User.get().isMetricHeight());
        healthData.setShouldUseMetricForWeight(LocalF22User.get().isMetricWeight());

        return healthData;
    }

    /**
     * A birth date of 0, an empty gender or a weight of 0 is reported as the string none.
     * Otherwise the age comes from UserManagerUtils and the weight is the decoded double.
     */
    public void addProfileParamsToGivenJson(Map<String, Object> source) {
        source.put(LocalF22User.KEY_AGE, (getUserBirthDate() == 0) ? "none" :
                UserManagerUtils.getDisplayedAgeFromTimestamp(getUserBirthDate()));
        source.put(LocalF22User.KEY_GENDER, getUserGender().isEmpty() ? "none" : getUserGender());
        source.put(LocalF22User.KEY_WEIGHT, getUserWeight() == 0 ? "none" : getUserWeight());
    }

    /**
     * Gson saves and reads this snapshot through its field names, so renaming a field changes the
     * JSON keys that are stored and looked up.
     */
    private class PHealthData {
        private long birthdate;
        private String gender;
        private double weight;
        private boolean shouldUseMetricForWeight;
        private boolean shouldUseMetricForHeight;
        private double height;

        public long getBirthdate() {
            return birthdate;
        }

        public void setBirthdate(long birthdate) {
            this.birthdate = birthdate;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public boolean isShouldUseMetricForWeight() {
            return shouldUseMetricForWeight;
        }

        public void setShouldUseMetricForWeight(boolean shouldUseMetricForWeight) {
            this.shouldUseMetricForWeight = shouldUseMetricForWeight;
        }

        public boolean isShouldUseMetricForHeight() {
            return shouldUseMetricForHeight;
        }

        public void setShouldUseMetricForHeight(boolean shouldUseMetricForHeight) {
            this.shouldUseMetricForHeight = shouldUseMetricForHeight;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }
    }

    /**
     * Orders keys by numeric value, not as text. With ascend false the larger timestamp comes
     * first: for "200" and "100" it returns -1. ascend true swaps the operands, giving oldest
     * first. Keys with equal numeric value count as the same key in a TreeMap.
     */
    private class KeyMapComparator implements Comparator<String> {
        private boolean ascend;

        KeyMapComparator(boolean ascend) {
            this.ascend = ascend;
        }

        @Override
        public int compare(String key_1, String key_2) {
            long int_key_1 = 0;
            long int_key_2 = 0;

            try {
                int_key_1 = Long.valueOf(ascend ? key_2 : key_1);
                int_key_2 = Long.valueOf(ascend ? key_1 : key_2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return int_key_1 > int_key_2 ? -1 : (int_key_1 < int_key_2) ? 1 : 0;
        }
    }
}
