/*
 * Robolectric tests of the history list, deleting a record, the route map of a past run, the wins
 * screen and the blurred side menu. Each test starts through launch, which also reloads
 * DataManager, and most then save fixed records and open the screen from the side menu. Records
 * built by record use the workout id as their history id, so ids in intents and deletions are
 * known in advance. The expected texts show distances in miles; for example, 5.5 km in total shows
 * as 3.42 MILES.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.PointLocation;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/** J20 history, J21 delete a record, J22 route of a past run, J24 wins: from the side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndWinsJobsTest {

    /**
     * Set by launch and kept so that the wins test can pause and resume the main activity.
     */
    private ActivityController<? extends Activity> controller;

    private MainActivity launch() {
        controller = AppHost.launch();
        // Reloads after launch, so each test starts from DataManager's reloaded data before it
        // saves its own records.
        DataManager.sharedInstance().reloadData();
        return (MainActivity) controller.get();
    }

    private static void save(HistoryData... records) {
        for (HistoryData record : records) {
            DataManager.sharedInstance().saveHistoryData(record);
        }
    }

    /** A record of the workout of that id in the plan, done on day d of January 2026. */
    private static HistoryData record(int workoutID, int day, HealthData health) {
        // Month 0 of GregorianCalendar is the first month; each record is timed at 8:00 on the
        // given day.
        HistoryData record = new HistoryData(DataManager.sharedInstance().getWorkoutInfoByWorkoutID(workoutID, "Run21K"),
                health, new GregorianCalendar(2026, 0, day, 8, 0).getTime());
        // The history id equals the workout id, so the map intent below carries "0" for workout 0.
        record.historyID = String.valueOf(workoutID);
        return record;
    }

    private static void openFromDrawer(MainActivity main, int row) {
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        AppHost.showFrames(main, 1000);
        ListView rows = main.findViewById(R.id.lv_navigation_drawer_list);
        // Clicks through the ListView, so the drawer's item click listener runs just as it would
        // for a tap.
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        AppHost.showFrames(main, 700);
    }

    private static RecyclerView openHistory(MainActivity main) {
        openFromDrawer(main, 2);
        // The history view holds the RecyclerView as its first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) main.findViewById(R.id.this_app_historyView)).getChildAt(0);
        // Measured and laid out by hand on a tall 1080 x 5000 area, so that the few rows these
        // tests use all exist as children and getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsHeaderRowsNewestFirstAndFooter() {
        MainActivity main = launch();
        save(record(0, 5, new HealthData(150.4, 2.5)), record(1, 6, null), record(2, 7, new HealthData(200, 3.0)));
        RecyclerView list = openHistory(main);

        // Three records are saved but only four items are shown: the newest row follows the
        // header, and the day-5 row comes straight after it, so the day-6 record with no health
        // data does not appear between them.
        assertEquals(4, list.getAdapter().getItemCount());
        View header = list.getChildAt(0);
        assertEquals("3/40", text(header, R.id.history_header_actual_progress));
        // 150.4 + 200 = 350.4 calories, shown as 350; 2.5 + 3.0 = 5.5 km, shown as 3.42 miles. The
        // progress of 3/40 counts all three records.
        assertEquals("350", text(header, R.id.history_header_actual_calories));
        assertEquals("3.42 MILES", text(header, R.id.history_header_actual_distance));
        View newest = list.getChildAt(1);
        assertEquals("W1/D3 - Jan 7, 2026", text(newest, R.id.history_row_tv_workout_date));
        // 3.0 km is 1.86 miles.
        assertEquals("1.86 miles", text(newest, R.id.history_row_tv_km_info));
        assertEquals("200 calories burned", text(newest, R.id.history_row_tv_cal_info));
        assertEquals("W1/D1 - Jan 5, 2026", text(list.getChildAt(2), R.id.history_row_tv_workout_date));
    }

    @Test
    public void longPressDeletesTheRecordAndTheLastWorkoutFollows() {
        MainActivity main = launch();
        save(record(2, 5, new HealthData(150.4, 2.5)), record(5, 7, new HealthData(200, 3.0)));
        RecyclerView list = openHistory(main);

        // The first long press is cancelled with the negative button and must delete nothing.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, DataManager.sharedInstance().getHistoryArray().size());
        list.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Child 1 is the newest record, workout 5, which is titled W2/D1.
        assertEquals("W2/D1 - Jan 7, 2026", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.showFrames(main, 500);

        assertEquals(1, DataManager.sharedInstance().getHistoryArray().size());
        // One record is left, giving three items: the header, one row and the footer.
        assertEquals(3, list.getAdapter().getItemCount());
        // Reloading from storage shows the deletion was saved, and the last workout falls back to
        // the remaining record, workout 2 at level 0.
        DataManager.sharedInstance().reloadData();
        assertEquals(1, DataManager.sharedInstance().getHistoryArray().size());
        assertEquals(2, DataManager.sharedInstance().appSettings.lastWorkoutID.intValue());
        assertEquals(0, DataManager.sharedInstance().appSettings.lastLevelID.intValue());
        // The header totals now count only the remaining record, with 150.4 shown as 150.
        assertEquals("150", text(list.getChildAt(0), R.id.history_header_actual_calories));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void sideMenuBlursTheScreenBehindIt() {
        MainActivity main = launch();
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        AppHost.showFrames(main, 1000);
        // Opening the drawer must set a bitmap background on this view.
        assertTrue(main.findViewById(R.id.bluredView).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void rowWithARouteOpensItsMap() {
        MainActivity main = launch();
        HistoryData run = record(0, 5, new HealthData(150, 2.5));
        run.runLocationPointsArray = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PointLocation point = new PointLocation();
            // Three points 0.01 degrees apart, about 1.1 km between each.
            point.setLatitude(32.0 + i * 0.01);
            point.setLongitude(34.8);
            RunningActivityLocation location = new RunningActivityLocation();
            location.setLocation(point);
            location.setRunningActivityLocationStatus(RunningActivityLocation.RunningActivityLocationStatus.RunningActivityLocationStatusActive);
            run.runLocationPointsArray.add(location);
        }
        // A second, older record shares the route but has no health data.
        HistoryData routeWithoutHealthData = record(2, 4, null);
        routeWithoutHealthData.runLocationPointsArray = run.runLocationPointsArray;
        save(run, routeWithoutHealthData);
        RecyclerView list = openHistory(main);

        // Child 1 is workout 0, which has both health data and a route, and only it shows the more
        // marker; child 2, the route without health data, hides it.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.history_row_more).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.history_row_more).getVisibility());
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the history id, which record set to the workout id.
        assertEquals("0", intent.getStringExtra("history.data.id"));

        MapDetailsActivity details = Robolectric.buildActivity(MapDetailsActivity.class, intent).setup().get();
        AppHost.showFrames(details, 500);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map_details_map)).getMapAsync(m -> map[0] = m);
        AppHost.showFrames(details, 100);
        assertEquals(1, map[0].getPolylines().size());
        // One line passes through all three stored points, with two markers and a camera position.
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(2, map[0].getMarkers().size());
        assertNotNull(map[0].getCamera());
    }

    @Test
    public void winsShowOneBadgePerWinAndReloadOnReturn() {
        MainActivity main = launch();
        openFromDrawer(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_badge_no_wins_yet).getVisibility());
        assertEquals(main.getString(R.string.title_wins), text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));

        // Both records are saved after the wins screen is open; pausing and resuming the activity
        // must reload the screen.
        save(record(4, 9, new HealthData(180, 3.1)), record(0, 5, new HealthData(150, 2.5)));
        controller.pause().resume();
        AppHost.showFrames(main, 300);

        ListView apps = main.findViewById(R.id.lv_badge_box_list);
        // The two saved records give one app box that holds a single badge.
        assertEquals(1, apps.getAdapter().getCount());
        GridView badges = apps.getChildAt(0).findViewById(R.id.gv_box_badge_grid);
        assertEquals(1, badges.getChildCount());
        ArrayList<View> name = new ArrayList<>();
        badges.getChildAt(0).findViewsWithText(name, "FIRST STEPS", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(Color.WHITE, ((TextView) name.get(0)).getCurrentTextColor());
        // Tapping the badge opens and shows the badge dialog.
        badges.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BadgeViewDialog && dialog.isShowing());
    }
}
