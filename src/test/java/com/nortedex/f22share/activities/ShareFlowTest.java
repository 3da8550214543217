package com.nortedex.f22share.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.nortedex.f22share.R;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.InspirationCategory;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.Map;
import com.nortedex.f22share.categories.MapSelfie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Sharing a run from History: the styles offered, the pictures built from the run, and Dismiss.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {

    /**
     * Shares a 30 min run of 5 km and 320 kcal whose route goes north in steps of the given
     * length, and returns the intent that opens the share styles.
     */
    private static Intent shareRun(int points, double stepMetres) {
        WorkoutInfo workoutInfo = new WorkoutInfo();
        workoutInfo.activitiesArray = new ArrayList<>();
        ActivityData run = new ActivityData();
        run.activityType = "Run";
        run.value = 1800;
        workoutInfo.activitiesArray.add(run);

        HistoryData history = new HistoryData(workoutInfo, new HealthData(320, 5));
        history.runLocationPointsArray = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            PointLocation point = new PointLocation();
            point.setLatitude(51.5 + i * stepMetres / 111195.0);
            point.setLongitude(-0.12);
            RunningActivityLocation location = new RunningActivityLocation();
            location.setLocation(point);
            location.setRunningActivityLocationStatus(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive);
            history.runLocationPointsArray.add(location);
        }

        Application app = RuntimeEnvironment.getApplication();
        FitnessUtils.share(app, history, "H", "History");
        return shadowOf(app).getNextStartedActivity();
    }

    private static CategorySelectionActivity openStyles(Intent intent) {
        return Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
    }

    private static int countMapStyles(CategorySelectionActivity styles) {
        int count = 0;
        for (AbstractCategory category : styles.mCategories) {
            if (category instanceof Map || category instanceof MapSelfie || category instanceof Location) count++;
        }
        return count;
    }

    private static int indexOf(CategorySelectionActivity styles, Class<?> type) {
        for (int i = 0; i < styles.mCategories.size(); i++) {
            if (type.isInstance(styles.mCategories.get(i))) return i;
        }
        throw new AssertionError(type + " not offered");
    }

    @Test
    public void mapStylesAreOfferedOnlyForARouteOver20m() {
        // 3 steps of 10 m: 30 m
        assertEquals(3, countMapStyles(openStyles(shareRun(4, 10))));
        // 2 steps of 8 m: 16 m
        assertEquals(0, countMapStyles(openStyles(shareRun(3, 8))));
    }

    @Test
    public void editScreenOffersTheStatsOfTheRun() {
        CategorySelectionActivity styles = openStyles(shareRun(4, 10));
        styles.onViewHolderClick(1, indexOf(styles, InspirationCategory.class));

        ShadowActivity.IntentForResult toEdit = shadowOf(styles).getNextStartedActivityForResult();
        assertEquals(554, toEdit.requestCode);
        EditCategoryActivity edit = Robolectric.buildActivity(EditCategoryActivity.class, toEdit.intent).setup().get();

        // distance + duration + calories (the default), distance, nothing
        LinearLayout stats = edit.findViewById(R.id.edit_category_stats_container);
        assertEquals(3, stats.getChildCount());
        assertEquals(4, stats.getChildAt(0).getTag());
        assertEquals(1, stats.getChildAt(1).getTag());
        assertEquals(0, stats.getChildAt(2).getTag());
        assertTrue(stats.getChildAt(0).isSelected());

        Bitmap preview = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.edit_category_preview)).getDrawable()).getBitmap();
        assertEquals(1080, preview.getWidth());
        assertEquals(1080, preview.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapPictureDrawsTheRoute() {
        CategorySelectionActivity styles = openStyles(shareRun(4, 10));
        Bitmap picture = styles.mCategories.get(indexOf(styles, Map.class)).setCanvas(styles);

        // The route runs north-south through the middle of the square, on the map background.
        assertEquals(styles.getColor(R.color.sharekit_route), picture.getPixel(540, 300));
        assertEquals(styles.getColor(R.color.sharekit_map_background), picture.getPixel(300, 300));
    }

    @Test
    public void dismissClosesTheShareFlowAndEditGoesBack() {
        CategorySelectionActivity styles = openStyles(shareRun(4, 10));
        styles.onViewHolderClick(1, indexOf(styles, InspirationCategory.class));
        ShadowActivity.IntentForResult toEdit = shadowOf(styles).getNextStartedActivityForResult();
        EditCategoryActivity edit = Robolectric.buildActivity(EditCategoryActivity.class, toEdit.intent).setup().get();

        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        ShadowActivity.IntentForResult toShare = shadowOf(edit).getNextStartedActivityForResult();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare.intent).setup().get();

        // "Edit" only closes the share screen
        shadowOf(edit).receiveResult(toShare.intent, Activity.RESULT_CANCELED, null);
        assertFalse(edit.isFinishing());

        // "Dismiss" takes a second to enable
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        share.findViewById(R.id.share_toolbar_right_action).performClick();
        assertTrue(share.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());

        shadowOf(edit).receiveResult(toShare.intent, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(styles).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        assertTrue(styles.isFinishing());
    }
}
