/*
 * Fills the dialog from one history entry. The entry's workout gives the badge and its name, the
 * completion date is shown in the default locale's long format, and the app line comes from the
 * optional app info.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.text.DateFormat;

/**
 * The badge won with a history entry: the badge, "earned the ... badge", the day it was won and
 * the app it was won in (when known).
 */
public class BadgeViewDialog extends BaseDialog {

    public BadgeViewDialog(Activity activity, HistoryData historyData, FitnessClubAppInfo appInfo) {
        super(activity);
        setContentView(R.layout.dialog_badge_view);

        BadgeView badgeView = findViewById(R.id.badge_view_dialog_badge);
        // Passed as completed because the entry records a finished workout; the medium size is the
        // only one BadgeView builds with.
        badgeView.setVisualContentForWorkout(historyData.workOutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium);

        // Upper-cased, as BadgeView shows names.
        String badgeName = FitnessUtils.getLocalizedBadgeName(historyData.workOutInfo.badgeName).toUpperCase();
        ((TextView) findViewById(R.id.tv_badge_view_dialog_title)).setText(
                activity.getString(R.string.earned_the) + " " + badgeName + " " + activity.getString(R.string.badge));
        ((TextView) findViewById(R.id.tv_badge_view_dialog_date)).setText(
                DateFormat.getDateInstance(DateFormat.LONG).format(historyData.completionDate));

        TextView tvApp = findViewById(R.id.tv_badge_view_dialog_app);
        // With no app info, the app line is hidden rather than left blank.
        if (appInfo != null) {
            tvApp.setText(DataManager.sharedInstance().getAppName(appInfo.bundleID));
        } else {
            tvApp.setVisibility(View.GONE);
        }

        findViewById(R.id.tv_badge_view_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
