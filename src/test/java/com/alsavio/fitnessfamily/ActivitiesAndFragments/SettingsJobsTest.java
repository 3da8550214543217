/*
 * Drives the main screen's side menu and settings list under Robolectric and checks what each
 * choice stores and shows. Each test starts from a fresh launch through AppHost with the data
 * reloaded. Helpers open the drawer, find a settings row by its title or subtitle string, then tap
 * it or press one segment of its radio group. After each action they run the main looper frame by
 * frame, so fragment changes and dialogs have settled before the asserts. Dialog checks read the
 * latest dialog's title view, and the offline cases clear the active network so the same actions
 * raise the no-connection alert instead.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alsavio.fitnessfamily.AppHost;
import com.alsavio.fitnessfamily.DataModel.HealthData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.SettingsCellData;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.usermanager.model.usermanager.LocalF22User;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J25-J30: Settings, units, restore, Profile, Training plans and Help, each from the side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The main screen every helper works on; the setup method replaces it with a fresh one for
     * each test.
     */
    private MainActivity main;

    @Before
    public void launch() {
        // The host plays the placeholder sounds: Robolectric's media player needs to know a clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // launch() plays the splash to its end and returns the next activity; the cast fails at
        // once if that activity is not the main screen.
        main = (MainActivity) AppHost.launch().get();
        // sharedInstance hands the same object to every test in the process, so its data is
        // reloaded before each one.
        DataManager.sharedInstance().reloadData();
    }

    private void openDrawer() {
        // The toolbar icon opens the drawer, and a second of frames lets it open and lay out its
        // rows before getChildAt reads them.
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        AppHost.showFrames(main, 1000);
    }

    private void drawerRow(int position) {
        openDrawer();
        ListView rows = main.findViewById(R.id.lv_navigation_drawer_list);
        // position is used both as the adapter position and as the child index, which matches only
        // while the drawer's first row is the first visible child.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        AppHost.showFrames(main, 700);
    }

    private ListView openSettings() {
        openDrawer();
        // Settings has its own drawer view id rather than a list row, so it is clicked directly.
        main.findViewById(R.id.drawer_item_settings).performClick();
        AppHost.showFrames(main, 700);
        return main.findViewById(R.id.lv_settingsListView);
    }

    /** The shown row whose title is the given string, scrolled into view. */
    private View settingsRow(ListView list, int title) {
        String text = main.getString(title);
        // Scans the adapter items in order and takes the first whose title or subtitle equals the
        // string.
        for (int position = 0; position < list.getCount(); position++) {
            SettingsCellData cell = (SettingsCellData) list.getItemAtPosition(position);
            if (text.equals(cell.title) || text.equals(cell.subTitle)) {
                // setSelection scrolls the row into view, and the frames let the list lay it out.
                // The child index is the position minus the first visible position, so adapter row
                // 12 with row 9 first on screen is child 3.
                list.setSelection(position);
                AppHost.showFrames(main, 100);
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        // A title that matches no row fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    private void tapRow(ListView list, int title) {
        View row = settingsRow(list, title);
        // Maps the child back to its adapter position, so the click reports the same position and
        // id the list would give for a real tap.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.showFrames(main, 500);
    }

    private void check(ListView list, int title, int button) {
        // button is the child index inside the row's segment group; these tests use 0 and 1.
        RadioGroup group = settingsRow(list, title).findViewById(R.id.rg_segment);
        group.getChildAt(button).performClick();
        AppHost.showFrames(main, 300);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has already been dismissed. Only dialogs built on the layout
        // with this title view can be read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_general_dialog_title)).getText().toString();
    }

    private void goOffline() {
        // With no active network info, later actions that check connectivity find no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void assertNoInternetAlert() {
        // The alert shows its title upper-cased, so the resource string is upper-cased before
        // comparing.
        assertEquals(main.getString(R.string.no_internet_connection_title).toUpperCase(), dialogTitle());
    }

    @Test
    public void soundsOffIsStoredAndGreysTheCoachingRows() {
        ListView list = openSettings();
        // Segment 1 of the sounds row turns sound off, as the next two asserts show.
        check(list, R.string.settings_sounds, 1);

        assertFalse(DataManager.sharedInstance().appSettings.isSoundEnabled);
        // The default of true makes a missing key fail the check, not only a stored true.
        assertFalse(FitnessUtils.getSharedPreferences().getBoolean("pref_is_sound_on", true));
        // Rows that depend on sound are dimmed to half alpha; a delta of 0 requires exactly 0.5.
        assertEquals(0.5f, settingsRow(list, R.string.settings_instructions).findViewById(R.id.rg_segment).getAlpha(), 0f);
        assertEquals(0.5f, settingsRow(list, R.string.settings_half_way).findViewById(R.id.rg_segment).getAlpha(), 0f);

        check(list, R.string.settings_sounds, 0);
        // Turning sound back on plays a clip at once. The shadow player can report playing only
        // because setup gave it a clip length.
        assertTrue(SoundManager.sharedInstance().voicePlayer.isPlaying());
        check(list, R.string.settings_instructions, 0);
        // Segment 0 of the instructions row picks the bip sound, which dims the coach-voice row.
        assertEquals(FitnessConsts.SoundType.SoundTypeBip.ordinal(), DataManager.sharedInstance().appSettings.coachingSoundType);
        assertEquals(0.5f, settingsRow(list, R.string.settings_coach_voice).findViewById(R.id.rg_segment).getAlpha(), 0f);
        check(list, R.string.settings_half_way, 1);
        // Half-way is switched off and then on, so the stored flag must follow the last press.
        check(list, R.string.settings_half_way, 0);
        assertTrue(DataManager.sharedInstance().appSettings.isHalfwaySoundEnabled);
    }

    @Test
    public void milesMakeHistoryShowTheConvertedDistance() {
        ListView list = openSettings();
        // Segment 0 of the distance row picks non-metric units.
        check(list, R.string.settings_distance_units, 0);
        assertFalse(DataManager.sharedInstance().appSettings.isDistanceUnitMetric);

        DataManager data = DataManager.sharedInstance();
        // A history entry for the current plan's first workout of its first level, with health
        // data 0 and 5.0.
        HistoryData run = new HistoryData(data.currentWorkoutPlan.levelsArray.get(0).workoutsArray.get(0),
                new HealthData(0, 5.0));
        data.saveHistoryData(run);
        // Drawer row 2 opens the history list.
        drawerRow(2);
        TextView distance = main.findViewById(R.id.history_row_tv_km_info);
        // 5.0 km divided by 1.609344 is 3.1069 miles, which shows rounded to two places with the
        // lower-cased unit.
        assertEquals("3.11 " + main.getString(R.string.miles).toLowerCase(), distance.getText().toString());
        // The saved entry is removed so later tests find the history as it was.
        data.removeHistoryData(run);
    }

    @Test
    public void restoreOnTheUnpaidStandInSaysNothingWasFound() {
        ListView list = openSettings();
        tapRow(list, R.string.settings_restore_purchases);
        // With no purchase to restore, the restore-failed dialog appears. It is dismissed so the
        // next dialog read is the offline one.
        assertEquals(main.getString(R.string.in_app_restore_failed_title), dialogTitle());
        ShadowDialog.getLatestDialog().dismiss();

        goOffline();
        tapRow(list, R.string.settings_restore_purchases);
        assertNoInternetAlert();
    }

    @Test
    public void nameTypedInProfileIsStoredAndShownAgain() {
        ListView list = openSettings();
        tapRow(list, R.string.settings_profile);
        // The toolbar title reads the profile title upper-cased.
        assertEquals(main.getString(R.string.title_profile).toUpperCase(),
                ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());

        main.findViewById(com.nortedex.usermanager.R.id.profile_header_user_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit button opens an alert whose custom view is the name field.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Dana");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so work posted by the positive button runs before the stored name is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Dana", LocalF22User.get().getUserName());

        main.onBackPressed();
        AppHost.showFrames(main, 700);
        // Back returns to the settings fragment, found under tag "7".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("7") instanceof SettingsFragment);
        View premium = main.findViewById(R.id.toolbar_right_buttons_container).findViewWithTag("premium_button");
        // The premium button in the toolbar must have a click listener again after coming back
        // from the profile.
        assertTrue(premium.hasOnClickListeners());

        // The list is looked up again because the settings fragment was rebuilt.
        tapRow(main.findViewById(R.id.lv_settingsListView), R.string.settings_profile);
        assertEquals("Dana", ((TextView) main.findViewById(com.nortedex.usermanager.R.id.profile_header_user_name_semibold))
                .getText().toString());
    }

    @Test
    public void nameFieldInProfileTakesText() {
        tapRow(openSettings(), R.string.settings_profile);
        main.findViewById(com.nortedex.usermanager.R.id.profile_header_user_edit).performClick();
        EditText input = (EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();

        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation and flags such as
        // capitalisation don't affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void cameraRequestEndingWithoutAnswerShowsTheDeniedPopup() {
        tapRow(openSettings(), R.string.settings_profile);
        main.findViewById(com.nortedex.usermanager.R.id.profile_header_ib_take_photo).performClick();
        // The second item of the photo picker leads to a camera permission request.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A result with empty arrays is what arrives when the request ends without an answer; the
        // screen must treat it as denied.
        main.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();

        assertEquals(main.getString(R.string.permission_camera_denied_dialog_title), dialogTitle());
    }

    @Test
    public void trainingPlansLoadTheirPageWithToolbarArrows() {
        ListView list = openSettings();
        tapRow(list, R.string.settings_profile);
        // Drawer row 4 opens training plans in a web view under fragment tag "4".
        drawerRow(4);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof WebViewFragment);
        assertEquals("https://fitness22content.com/Components/WebPages/TrainingPlans/Android/OnLineTrainingPlans.html",
                shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        // The web page adds two buttons to the toolbar's right side.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.toolbar_right_buttons_container)).getChildCount());

        // The test first goes back to the main screen, so when the offline tap shows the alert, it
        // can check that the main fragment stays.
        drawerRow(0);
        goOffline();
        drawerRow(4);
        assertNoInternetAlert();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof MainFragment);
    }

    @Test
    public void helpOpensTheHelpDeskWithTheAppDetails() {
        // Drawer row 3 opens help, which starts a SENDTO intent and fills the UserVoice custom
        // fields with the premium state and app name.
        drawerRow(3);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, help.getAction());
        assertEquals("NO", UserVoice.getConfig().getCustomFields().get("Is Premium"));
        assertEquals("21K Runner", UserVoice.getConfig().getCustomFields().get("App Name"));
        // The help screen must open with the slide-in-up enter animation.
        assertEquals(R.anim.slide_in_up, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

        tapRow(openSettings(), R.string.settings_question_comments);
        // The question-and-comments row in settings sends the same kind of intent with the subject
        // "Contact us".
        assertEquals("Contact us", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        goOffline();
        drawerRow(3);
        assertNoInternetAlert();
        // Offline, help shows the alert and the screen stays on settings, the fragment open before
        // the tap.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("7") instanceof SettingsFragment);
    }
}
