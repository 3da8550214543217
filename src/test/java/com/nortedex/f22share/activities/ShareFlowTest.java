/*
 * Runs the share flow under Robolectric, from a run's history entry through
 * CategorySelectionActivity, EditCategoryActivity and ShareActivity. Each next activity is built
 * by hand from the intent its predecessor recorded on its shadow. shareRun builds a run with a
 * straight northward route, passes it to FitnessUtils.share and returns the intent for the style
 * list. openStyles builds that list, and indexOf and countMapStyles look up styles in its
 * mCategories. The tests check which styles are offered, the figures and pictures handed on, the
 * share targets and their intents, and how results travel back on Edit and Dismiss.
 */
package com.nortedex.f22share.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.nortedex.f22share.R;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.InspirationCategory;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.Map;
import com.nortedex.f22share.categories.MapSelfie;
import com.nortedex.f22share.model.ParamsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * J23, sharing a run from History: the styles offered, the pictures built from the run, the share
 * screen's targets, and Dismiss.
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
            // 111195 m is about one degree of latitude (6371 km × π / 180), so point i lies i ×
            // stepMetres north of the first. For example, 4 points at 10 m give 3 steps and 30 m
            // of route, all at the same longitude.
            point.setLatitude(51.5 + i * stepMetres / 111195.0);
            point.setLongitude(-0.12);
            RunningActivityLocation location = new RunningActivityLocation();
            location.setLocation(point);
            location.setRunningActivityLocationStatus(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive);
            history.runLocationPointsArray.add(location);
        }

        Application app = RuntimeEnvironment.getApplication();
        FitnessUtils.share(app, history, "H", "History");
        // getNextStartedActivity removes the intent from the application shadow's queue and
        // returns null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static CategorySelectionActivity openStyles(Intent intent) {
        // The tests read mCategories straight after setup(), which has already taken the activity
        // through create, start and resume.
        return Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
    }

    /**
     * Counts the three map-based style classes, so a route long enough for maps gives 3.
     */
    private static int countMapStyles(CategorySelectionActivity styles) {
        int count = 0;
        for (AbstractCategory category : styles.mCategories) {
            if (category instanceof Map || category instanceof MapSelfie || category instanceof Location) count++;
        }
        return count;
    }

    /**
     * The returned index serves as the position argument of onViewHolderClick. An absent style
     * fails the test here instead of yielding -1.
     */
    private static int indexOf(CategorySelectionActivity styles, Class<?> type) {
        for (int i = 0; i < styles.mCategories.size(); i++) {
            if (type.isInstance(styles.mCategories.get(i))) return i;
        }
        throw new AssertionError(type + " not offered");
    }

    @Test
    public void historyRowSharesTheRunThroughTheChooser() {
        MainActivity main = (MainActivity) AppHost.launch().get();
        DataManager data = DataManager.sharedInstance();
        data.reloadData();
        WorkoutInfo firstRun = data.currentWorkoutPlan.levelsArray.get(0).workoutsArray.get(0).clone();
        HistoryData stored = new HistoryData(firstRun, new HealthData(320, 5));
        // The entry is saved before the drawer is opened, so the History screen has a row whose
        // share button can be clicked.
        data.saveHistoryData(stored);

        main.findViewById(com.alsavio.fitnessfamily.R.id.toolbar_menu_icon).performClick();
        AppHost.showFrames(main, 1000);
        ListView rows = main.findViewById(com.alsavio.fitnessfamily.R.id.lv_navigation_drawer_list);
        // Row 2 of the drawer is the one this flow treats as History. getChildAt needs the rows
        // laid out, hence the frames shown just before.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        AppHost.showFrames(main, 700);
        main.findViewById(com.alsavio.fitnessfamily.R.id.history_row_btn_share).performClick();

        CategorySelectionActivity styles = openStyles(AppHost.waitForNextStartedActivity(main));
        styles.onViewHolderClick(1, indexOf(styles, InspirationCategory.class));
        Intent toEdit = shadowOf(styles).getNextStartedActivityForResult().intent;
        // Reading the ParamsObject out of the category extra checks exactly the figures the edit
        // screen will receive.
        ParamsObject run = ((AbstractCategory) toEdit.getParcelableExtra("com.nortedex.f22share.EXTRA_CATEGORY")).getParamsObject();
        // in the unit of the device's locale (en-US): miles
        assertFalse(run.isMeasurementUnitMetric());
        // 5 km divided by 1.609344 km per mile gives about 3.107 miles.
        assertEquals(5 / 1.609344, run.getDistanceInLongUnits(), 0.001);
        // 1800000 ms is 30 minutes.
        assertEquals(1800000, run.getDurationInMillis());
        assertEquals(320, run.getCalories());

        EditCategoryActivity edit = Robolectric.buildActivity(EditCategoryActivity.class, toEdit).setup().get();
        edit.findViewById(R.id.share_toolbar_right_action).performClick();
        ShadowPackageManager packages = shadowOf(edit.getPackageManager());
        packages.installPackage(installed(ShareActivity.PACKAGE_NAME_WHATSAPP));
        // The packages are installed before ShareActivity is built. With WhatsApp and Email
        // present, the test expects two app buttons plus "more", 3 in all.
        packages.installPackage(installed(ShareActivity.PACKAGE_NAME_EMAIL));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();

        LinearLayout buttons = share.findViewById(R.id.activity_share_options_container);
        assertEquals(3, buttons.getChildCount());
        buttons.findViewWithTag("more").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link ends in A, then the app identifier Run21K, then the category identifier H given
        // to FitnessUtils.share. The direct test below builds the same link from its extras.
        assertEquals("https://sharelinks.example/R?ARun21KH", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getPackageName() + ".fileprovider", picture.getAuthority());
        // The picture is served through the app's FileProvider and stored in the F22Images cache
        // folder. Decoding the file there checks its real width of 1080.
        File file = new File(new File(share.getCacheDir(), "F22Images"), picture.getLastPathSegment());
        assertEquals(1080, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // the app's singletons outlive the test
        data.removeHistoryData(stored);
    }

    /**
     * A minimal PackageInfo for ShadowPackageManager. Its ApplicationInfo carries the same package
     * name and is enabled, so the package counts as installed.
     */
    private static PackageInfo installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        return info;
    }

    @Test
    public void mapStylesAreOfferedOnlyForARouteOver20m() {
        // 3 steps of 10 m: 30 m
        assertEquals(3, countMapStyles(openStyles(shareRun(4, 10))));
        // 2 steps of 8 m: 16 m
        assertEquals(0, countMapStyles(openStyles(shareRun(3, 8))));
    }

    @Test
    public void mapStylesAreRefusedOffline() {
        CategorySelectionActivity styles = openStyles(shareRun(4, 10));
        // The network is cleared only after the list has opened. The map style is therefore still
        // offered, and only the click on it is refused.
        shadowOf(styles.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        styles.onViewHolderClick(1, indexOf(styles, Map.class));
        assertEquals(styles.getString(R.string.this_category_require_internet_connection), ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity, so the queue is empty and returns null.
        assertNull(shadowOf(styles).getNextStartedActivity());
    }

    @Test
    public void facebookAndTwitterGetThePictureThroughTheirKits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{ShareActivity.PACKAGE_NAME_FACEBOOK, ShareActivity.PACKAGE_NAME_INSTAGRAM,
                ShareActivity.PACKAGE_NAME_TWITTER, ShareActivity.PACKAGE_NAME_WHATSAPP, ShareActivity.PACKAGE_NAME_EMAIL}) {
            shadowOf(app.getPackageManager()).installPackage(installed(name));
        }
        // A blank 1080-pixel square PNG is written to the cache and passed by path, so
        // ShareActivity can be opened without the edit screen.
        File image = new File(app.getCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("com.nortedex.f22share.EXTRA_IMAGE_CACHE_PATH", image.getPath())
                .putExtra("com.nortedex.f22share.EXTRA_APP_IDENTIFIER", "Run21K")
                .putExtra("com.nortedex.f22share.EXTRA_SHARE_CATEGORY_IDENTIFIER", "H");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        // Four buttons at most: Mail, then WhatsApp give way
        LinearLayout buttons = share.findViewById(R.id.activity_share_options_container);
        // Five apps are installed but only three app buttons appear, Twitter and Facebook among
        // them, with "more" last at index 3.
        assertEquals(4, buttons.getChildCount());
        assertEquals("more", buttons.getChildAt(3).getTag());

        buttons.findViewWithTag("twitter").performClick();
        Intent tweet = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareActivity.PACKAGE_NAME_TWITTER, tweet.getPackage());
        // Twitter's text is the same link followed by a newline and the #WorkoutShare hashtag.
        assertEquals("https://sharelinks.example/R?ARun21KH\n#WorkoutShare", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        buttons.findViewWithTag("facebook").performClick();
        Intent post = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareActivity.PACKAGE_NAME_FACEBOOK, post.getPackage());
        assertNotNull(post.getParcelableExtra(Intent.EXTRA_STREAM));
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
        // setCanvas returns the finished picture for the style, drawn in the styles activity's
        // context.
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
        // The activities are built separately, so every result is handed back by hand with
        // receiveResult, in the order a real back stack would deliver them.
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
        // The OK result from the share screen makes the edit screen finish with OK too, and that
        // OK result then closes the style list.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(styles).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        assertTrue(styles.isFinishing());
    }
}
