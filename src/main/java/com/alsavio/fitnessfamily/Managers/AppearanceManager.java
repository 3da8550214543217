package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.FitnessTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Look and feel of the app: fonts, colours of the activity types, backgrounds and screen size.
 */
public class AppearanceManager {

    public enum FontsType {
        FontTypeRegular,
        FontTypeBold,
        FontTypeSemiBold,
        FontTypeLight
    }

    public enum BadgeSize {
        BadgeSizeMedium
    }

    /**
     * The main background is this much wider than the screen, so it can scroll behind the strip.
     */
    private static final float kBaseBGWidthFactor = 1.5f;

    private static final int kColorWarmup = 0xFFF5A623;
    private static final int kColorCooldown = 0xFF4A90E2;
    private static final int kColorRun = 0xFF7ED321;
    private static final int kColorFastRun = 0xFFD0021B;
    private static final int kColorWalk = 0xFF50E3C2;
    private static final int kColorStretching = 0xFF9013FE;
    private static final int kColorRest = 0xFF9B9B9B;
    private static final int kColorMainScroller = 0x33000000;
    private static final int kColorBlurSettings = 0xB3000000;
    private static final int kColorBlurMenuMain = 0x99000000;
    private static final int kColorBlurMenu = 0xCC000000;

    private static AppearanceManager instance;

    private AppearanceManager() {
    }

    public static AppearanceManager sharedInstance() {
        if (instance == null) {
            instance = new AppearanceManager();
        }
        return instance;
    }

    private static Context getContext() {
        return FitnessApplication.getContext();
    }

    /***************** Screen ******************/

    /**
     * Width [0] and height [1] of the whole display in px, system bars included.
     */
    public int[] getRealScreenSize() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /***************** Backgrounds ******************/

    /**
     * A new view of the main background, wider than the screen so it can scroll in parallax.
     */
    public ImageView getBaseBGImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.appearance_main_bg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams((int) (getRealScreenSize()[0] * kBaseBGWidthFactor), ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public Drawable getSideMenuBGImage() {
        return ContextCompat.getDrawable(getContext(), R.drawable.appearance_side_menu_bg);
    }

    public int getMainScrollerColor() {
        return kColorMainScroller;
    }

    public int getColorForBlurSettings() {
        return kColorBlurSettings;
    }

    public int getColorForBlurMenuBGsIsMain(boolean isMain) {
        return isMain ? kColorBlurMenuMain : kColorBlurMenu;
    }

    /***************** Resources by name ******************/

    /**
     * The drawable of that name, 0 when there is none.
     */
    public int getDrawableResourceIdFromName(String name) {
        return getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
    }

    /**
     * The icon of an app of the family, the drawable "app_icon_<bundle id>"; this app's launcher
     * icon when there is none.
     */
    public int getAppIcon(Context context, String bundleId, boolean isColored, boolean isSmall) {
        int iconId = getDrawableResourceIdFromName("app_icon_" + bundleId.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_"));
        return iconId != 0 ? iconId : context.getApplicationInfo().icon;
    }

    /***************** Fonts ******************/

    public Typeface getTypefaceForFontType(FontsType fontsType) {
        switch (fontsType) {
            case FontTypeBold:
                return FitnessTextView.getFont("titillium_bold");
            case FontTypeSemiBold:
                return FitnessTextView.getFont("titillium_semibold");
            case FontTypeLight:
                return FitnessTextView.getFont("titillium_light");
            case FontTypeRegular:
            default:
                return FitnessTextView.getFont("titillium_regular");
        }
    }

    /***************** Activity colours ******************/

    public int getColorForWarmup() {
        return kColorWarmup;
    }

    public int getColorForCooldown() {
        return kColorCooldown;
    }

    public int getColorForActivity(ActivityData activityData) {
        String activityType = activityData.activityType;
        if (activityType.equalsIgnoreCase("Warmup")) {
            return kColorWarmup;
        } else if (activityType.equalsIgnoreCase("Cooldown")) {
            return kColorCooldown;
        } else if (activityType.equalsIgnoreCase("FastRun")) {
            return kColorFastRun;
        } else if (activityType.equalsIgnoreCase("Walk")) {
            return kColorWalk;
        } else if (activityType.equalsIgnoreCase("Stretching")) {
            return kColorStretching;
        } else if (activityType.equalsIgnoreCase("Rest")) {
            return kColorRest;
        }
        return kColorRun;
    }

    /**
     * Text on the activity's colour: black on the light colours, white on the others.
     */
    public int getTextColorForActivity(ActivityData activityData) {
        int color = getColorForActivity(activityData);
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Titles of the active activities take the activity's colour.
     */
    public int getActiveTitleColorForActivity(ActivityData activityData) {
        return getColorForActivity(activityData);
    }

    /**
     * One bar height per activity, between minHeight and maxHeight in proportion to its value,
     * the longest activity getting maxHeight.
     */
    public ArrayList<Float> calculateVBarHeightsArrayForActivities(ArrayList<ActivityData> activities, WorkoutInfo workoutInfo, int minHeight, int maxHeight, boolean isAnimated) {
        ArrayList<Float> heights = new ArrayList<>();
        double maxValue = 0;
        for (ActivityData activityData : activities) {
            maxValue = Math.max(maxValue, activityData.value.doubleValue());
        }
        for (ActivityData activityData : activities) {
            double ratio = maxValue > 0 ? activityData.value.doubleValue() / maxValue : 0;
            heights.add((float) (minHeight + (maxHeight - minHeight) * ratio));
        }
        return heights;
    }

    /***************** Texts ******************/

    /**
     * Title and subtitle for finishing the last workout of a level (the string-array
     * "level_completion_lines"), or null when the app has none.
     */
    public String[] getLastCompletionLinesForWorkout(WorkoutInfo workoutInfo) {
        String[] lines = FitnessUtils.getStringArrayFromResForName("level_completion_lines");
        return lines.length >= 2 ? lines : null;
    }
}
