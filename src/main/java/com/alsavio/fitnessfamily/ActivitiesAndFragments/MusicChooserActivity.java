/*
 * Keeps one music app choice in SharedPreferences and launches it. Other screens call the static
 * entry points. startMusicApp resolves the stored package to a launch intent and falls back to
 * this screen with the start-after-selection flag set. onCreate gathers apps from two
 * PackageManager queries, removes duplicate packages, and lists them. A tap stores the package,
 * launches it only when the flag is set, and closes the screen. isSelectMusicApp reads the same
 * preference key.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the music apps of the device and keeps the one the user picks. The workout's music
 * button opens the kept app, or this list first when there is none (or it is gone).
 */
public class MusicChooserActivity extends BaseActivity {

    /**
     * The single preference that all the static methods and the picker read or write. It holds a
     * package name.
     */
    private static final String PREF_MUSIC_APP_PACKAGE = "music_chooser_app_package";
    private static final String EXTRA_START_AFTER_SELECTION = "music_chooser_start_after_selection";

    private boolean shouldStartAfterSelection;

    /**
     * Opens the kept music app, or the list when there is no usable choice; the app picked there
     * is then opened.
     */
    public static void startMusicApp(Activity activity) {
        String packageName = FitnessUtils.getSharedPreferences().getString(PREF_MUSIC_APP_PACKAGE, null);
        // A stored package that has since been uninstalled gets no launch intent, so the chooser
        // opens again.
        Intent launchIntent = packageName == null ? null : activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        } else {
            startChooser(activity, true);
        }
    }

    /**
     * Opens the list only to keep a choice.
     */
    public static void startChooserOnlyForSelection(Activity activity) {
        startChooser(activity, false);
    }

    /**
     * Whether a music app was picked, which can then be changed.
     */
    public static boolean isSelectMusicApp() {
        // Only checks that a package name is stored, not whether that app still exists.
        return FitnessUtils.getSharedPreferences().getString(PREF_MUSIC_APP_PACKAGE, null) != null;
    }

    private static void startChooser(Activity activity, boolean startAfterSelection) {
        Intent intent = new Intent(activity, MusicChooserActivity.class);
        // The flag travels in the extra and comes back as shouldStartAfterSelection.
        intent.putExtra(EXTRA_START_AFTER_SELECTION, startAfterSelection);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_chooser);
        // Missing extra means false, so this screen opened with no extra only stores the choice.
        shouldStartAfterSelection = getIntent().getBooleanExtra(EXTRA_START_AFTER_SELECTION, false);

        // The adapter and the click listener share this list, so positions line up with rows.
        final List<ResolveInfo> musicApps = findMusicApps();
        ListView listView = findViewById(R.id.lv_music_chooser);
        // With no music apps found, the list shows this view instead of rows.
        listView.setEmptyView(findViewById(R.id.tv_music_chooser_empty));
        listView.setAdapter(new MusicAppsAdapter(musicApps));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicAppPicked(musicApps.get(position).activityInfo.packageName);
            }
        });
    }

    /**
     * Apps in the music category and music players, one entry per app.
     */
    private List<ResolveInfo> findMusicApps() {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> found = new ArrayList<>();
        // Category matches are added first and player matches after them, and that order decides
        // which entry survives de-duplication.
        found.addAll(packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), 0));
        found.addAll(packageManager.queryIntentActivities(new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER), 0));

        List<ResolveInfo> musicApps = new ArrayList<>();
        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo resolveInfo : found) {
            // HashSet.add returns false for a package already seen, so each app keeps its first
            // entry. An app that matches both queries appears once, through its category entry.
            if (packages.add(resolveInfo.activityInfo.packageName)) {
                musicApps.add(resolveInfo);
            }
        }
        return musicApps;
    }

    private void onMusicAppPicked(String packageName) {
        // The choice is stored even if the launch below fails.
        FitnessUtils.getSharedPreferences().edit().putString(PREF_MUSIC_APP_PACKAGE, packageName).apply();
        if (shouldStartAfterSelection) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // With no launch intent nothing is started, but the choice stays stored and the screen
            // still closes.
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
        finish();
    }

    private class MusicAppsAdapter extends ArrayAdapter<ResolveInfo> {

        MusicAppsAdapter(List<ResolveInfo> apps) {
            super(MusicChooserActivity.this, R.layout.row_music_chooser, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(MusicChooserActivity.this).inflate(R.layout.row_music_chooser, parent, false);
            ResolveInfo app = getItem(position);
            ((ImageView) row.findViewById(R.id.iv_row_music_chooser_icon)).setImageDrawable(app.loadIcon(getPackageManager()));
            ((TextView) row.findViewById(R.id.tv_row_music_chooser_name)).setText(app.loadLabel(getPackageManager()));
            return row;
        }
    }
}
