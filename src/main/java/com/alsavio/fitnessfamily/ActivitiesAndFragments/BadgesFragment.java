/*
 * Shows the current app's earned wins as a list with at most one row, where the row holds a grid
 * of badges. loadData empties and refills the fitnessBadges list from DataManager. WinsAdapter
 * reads that same list object, so a reload followed by notifyDataSetChanged is enough to refresh
 * the screen. Each badge cell opens a BadgeViewDialog when tapped. The toolbar premium button
 * starts a LocalPremium popup, and the LocalPremiumCallbacks methods lock and unlock the
 * activity's BlockableView and tear the popup down again.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.LocalPremium;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.LocalRemoteComponentSelection;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.BlockableView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.NoScrollGridView;
import com.nortedex.sharedutils.Utils;

import java.util.ArrayList;

/**
 * Implements LocalPremiumCallbacks so that the popup started from the premium button can report
 * loading, purchase, dismissal and errors back to this fragment.
 */
public class BadgesFragment extends Fragment implements LocalPremium.LocalPremiumCallbacks
{
    ///////////////////////
    /// Private members //
    /////////////////////
    private ListView                        mListView                   = null;
    /**
     * Built over the fitnessBadges list itself, not a copy, so every change loadData makes is seen
     * by the adapter once notifyDataSetChanged is called.
     */
    private WinsAdapter                     mAdapter                    = null;

    /**
     * Looked up by tag in the activity's toolbar, so the view belongs to the activity; this
     * fragment only sets its click listener or hides it.
     */
    private View                            premiumBtn                 = null;

    /**
     * Replaced by a new instance on each popup request, and killed and set to null by
     * stopAllRemoteComponentsLogics.
     */
    private LocalPremium m_localPremium;
    /**
     * Overlay taken from the activity's layout; it blocks input and shows a spinner while the
     * premium popup loads.
     */
    private BlockableView blockableView;


    /**
     * Stays true until the first onPause, so the first onResume skips the reload that onCreateView
     * has just done.
     */
    private boolean isFirstOnResume = true;

    /**
     * Caches the child views of one list row; it is stored as the row's tag so recycled rows skip
     * the findViewById calls.
     */
    private class ViewHolder
    {
        TextView    appName;
        TextView    appDownload;
        ImageView   appIcon;
        ImageView   rightIcon;
        View        clickArea;
        NoScrollGridView gridView;
    }


    /**
     * Filled only by loadData and holds zero or one AppWins.
     */
    private ArrayList<AppWins> fitnessBadges = new ArrayList<>();

    /**
     * Groups the bundle id, display name, icon resource id and wins list that one row of the list
     * shows.
     */
    private class AppWins{

        private  String bundleID;
        private  String appName;
        private  int appIconId;
        private ArrayList<HistoryData> badgeData;

        private AppWins(String bundleID, String appName, int appIconId, ArrayList<HistoryData> badgeData) {
            this.bundleID = bundleID;
            this.appName = appName;
            this.appIconId = appIconId;
            this.badgeData = badgeData;
        }

        public String getBundleID() {
            return bundleID;
        }

        public void setBundleID(String bundleID) {
            this.bundleID = bundleID;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public int getAppIconId() {
            return appIconId;
        }

        public void setAppIconId(int appIconId) {
            this.appIconId = appIconId;
        }

        public ArrayList<HistoryData> getBadgeData() {
            return badgeData;
        }

        public void setBadgeData(ArrayList<HistoryData> badgeData) {
            this.badgeData = badgeData;
        }
    }


    /**
     * Loads the data before the adapter is built so the first layout already has the rows. The
     * empty view is hidden first and then given to the ListView, which shows it whenever the
     * adapter count is 0.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView;
        rootView = inflater.inflate(R.layout.fragment_badges, container, false);

        rootView.setBackgroundColor(
            AppearanceManager.sharedInstance().getColorForBlurMenuBGsIsMain(true));


        // Needs the host activity's layout to contain main_activity_blocker; the result is cast
        // straight to BlockableView.
        blockableView = (BlockableView) getActivity().findViewById(R.id.main_activity_blocker);

		loadData();

        TextView emptyView = rootView.findViewById(R.id.tv_badge_no_wins_yet);
        emptyView.setVisibility(View.GONE);

        mListView = rootView.findViewById(R.id.lv_badge_box_list);

        mAdapter = new WinsAdapter(getActivity(), fitnessBadges);

        mListView.setAdapter(mAdapter);

        mListView.setEmptyView(emptyView);

        // Runs here because the toolbar belongs to the activity and already exists once the
        // fragment's view is created.
        addPremiumButton();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Later resumes, for example when coming back from another app, refresh DataManager first,
        // then rebuild the list and redraw it.
        if(!isFirstOnResume){
            DataManager.sharedInstance().reloadData();
            {
                this.loadData();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        isFirstOnResume = false;
    }

	/**
	 * Always empties the list first, so calling it again does not stack duplicate rows. It adds a
	 * single AppWins for the running app's bundle id, and only when isValidArrayListAndHasValue
	 * accepts the wins array. For example, with no wins the list stays empty, getCount returns 0
	 * and the "no wins yet" view appears.
	 */
	public void loadData()
	{
		fitnessBadges.clear();
        ArrayList<HistoryData> winsArray = DataManager.sharedInstance().getWinsArray();

        String bundleId = FitnessUtils.getBundleId();
        String appName =  DataManager.sharedInstance().getAppName(bundleId);
        int appIconId =  AppearanceManager.sharedInstance().getAppIcon(getActivity(), bundleId, true, false);


         if(FitnessUtils.isValidArrayListAndHasValue(winsArray)) {
            AppWins appWins = new AppWins(bundleId, appName, appIconId, winsArray);
            fitnessBadges.add(appWins);
        }

	}

    /**
     * Creates a fresh LocalPremium for each request. decideShouldPop receives the placement keys
     * and the force flag, and its outcome comes back through this fragment's callback methods.
     */
    private void showPremiumPopupIfNeeded(String whereKey, String whenKey, boolean forceShow){
        m_localPremium = new LocalPremium(getActivity(),this);
        m_localPremium.decideShouldPop(whereKey,whenKey,forceShow);
    }

    /*
    we need to close/terminate/zero/null anything related to the views, views controllers
    and other remote components logics
     */
    private void stopAllRemoteComponentsLogics(){
        LocalRemoteComponentSelection.getInstance().stop();

        if(blockableView!=null){
            blockableView.setBlock(false);
        }

        if(m_localPremium !=null){
            m_localPremium.kill();
            // Setting it to null lets the popup callbacks call this method again without killing
            // the same instance twice.
            m_localPremium = null;
        }
    }

    /**
     * With a network connection, it first tears down any earlier popup, then blocks the screen
     * with a spinner and requests the popup with the forceShow flag set. The order matters: the
     * teardown unblocks the view, so blocking first would be undone at once. Without a network
     * connection, an error code from LocalPremiumPopupUtils is shown as an alert instead.
     */
    private void showPremiumPopup(){
        if(Utils.isNetworkAvailable(getActivity())) {

            stopAllRemoteComponentsLogics();

            if(blockableView!=null){
                blockableView.showThinkCircle();
                blockableView.setBlock(true);
            }
            showPremiumPopupIfNeeded("WinsNavGoPro","WinsNavGoPro",true);
        }else{
            // Guarded because an error alert needs an attached activity as its context.
            if(getActivity()!=null){
                int errCode = LocalPremiumPopupUtils.callOnError(getActivity(), 456, "App");
                com.nortedex.premiumpopup.utilities.Utils.showErrorAlert(getActivity(),errCode);
            }
        }
    }

    /**
     * Does nothing if the toolbar has no view tagged "premium_button". Otherwise the button opens
     * the popup for non-premium users and is hidden for premium users.
     */
    private void addPremiumButton() {
        LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.toolbar_right_buttons_container);
        premiumBtn = container.findViewWithTag("premium_button");
        if (premiumBtn != null) {
            if (!LocalIAManager._isPremium()) {
                premiumBtn.setOnClickListener(view -> {
                    // The click can arrive after the fragment has been detached, so the popup is
                    // only started while an activity is attached.
                    if (getActivity() != null){
                        showPremiumPopup();
                    }
                });
            } else{
                premiumBtn.setVisibility(View.GONE);
            }
        }
    }

    /*
     Override method of LocalPremiumCallbacks
    */
    @Override
    public void onDecision(boolean shouldShowPremium, boolean shouldShowNag) {

    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void releaseBlockView(){
        // Lifts the overlay but, unlike stopAllRemoteComponentsLogics, keeps m_localPremium alive.
        if(blockableView!=null){
            blockableView.setBlock(false);
        }
    }


    /*
       Override method of LocalPremiumCallbacks
    */
    @Override
    public void onPurchaseComplete(boolean shouldShowAnimation, String purchaseSKU) {

        // Only a purchase reported with shouldShowAnimation hides the premium button and tells
        // AdHelper; any other purchase callback does nothing here.
        if (shouldShowAnimation){

            if(premiumBtn!=null){
                premiumBtn.setVisibility(View.GONE);
            }

            AdHelper.notifyOnRemoval();
        }
    }

    /*
       Override method of LocalPremiumCallbacks
    */
    public void OnPopupFullyLoaded(boolean isPremiumPopup){

        // Called once the popup has loaded; lifts the spinner overlay that showPremiumPopup set.
        releaseBlockView();
    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void OnPopupDismissed() {

        // A closed popup gets the full teardown: remote selection stopped, screen unblocked and
        // m_localPremium released.
        stopAllRemoteComponentsLogics();
    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void onError(int errCode, boolean info) {

        // The error code is ignored; the same teardown runs as on dismissal, so the screen is not
        // left blocked.
        stopAllRemoteComponentsLogics();
    }


    /**
     * Binds each AppWins to a badge_black_square row, reusing recycled rows through the ViewHolder
     * kept in the row tag.
     */
    private class WinsAdapter extends BaseAdapter{
    Context mContext;
    ArrayList<AppWins> appsData;

    private WinsAdapter(Context context, ArrayList<AppWins> appData){
        this.mContext = context;
        this.appsData = appData;
    }

    @Override
    public int getCount() {
        return appsData.size();
    }

    @Override
    public AppWins getItem(int position) {
        return appsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View      rowView = null;

        // A null convertView means a new row: it is inflated, its child views are cached and the
        // ripple is set up once. Recycled rows reuse the cached holder.
        if(convertView == null)
        {
            holder = new ViewHolder();
            rowView = getActivity().getLayoutInflater().inflate(R.layout.badge_black_square, parent, false);

            holder.appIcon = rowView.findViewById(R.id.iv_box_badge_app_icon);
            holder.appName = rowView.findViewById(R.id.tv_box_badge_app_name);
            holder.clickArea = rowView.findViewById(R.id.layout_box_badge_click);
            holder.rightIcon = rowView.findViewById(R.id.iv_box_badge_right_icon);
            holder.appDownload = rowView.findViewById(R.id.tv_box_badge_change_app);
            holder.gridView = rowView.findViewById(R.id.gv_box_badge_grid);

            LollipopAndAboveRippleView.on(holder.clickArea).setColor(Color.WHITE).create();

            rowView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // Show / Hide open app option for current app
        holder.clickArea.setVisibility(View.VISIBLE);
        // The click area is first set back to VISIBLE because a recycled row may still be hidden
        // from an earlier bind. loadData only adds the current bundle id, so in practice this
        // row's click area ends up invisible.
        if(getItem(position).bundleID.equalsIgnoreCase(FitnessUtils.getBundleId()))
            holder.clickArea.setVisibility(View.INVISIBLE);

        // Check app status (installed/uninstalled) and define button text
        if(FitnessUtils.isAppInstalled(getItem(position).getBundleID()))
        {
            // Installed apps get the open icon and the upper-cased "open app" label. The listener
            // is set again on every bind so that it uses this row's position, not the position of
            // a recycled row.
            holder.rightIcon.setImageResource(R.drawable.wins_open_app_icon);
            holder.appDownload.setText(FitnessUtils.stringForResourceId(R.string.open_app).toUpperCase());

            holder.clickArea.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    DataManager.sharedInstance().openApp(getActivity(), getItem(position).getBundleID());
                }
            });
        }
        else
        {
            // Apps that are not installed get the download icon and label, and a listener that
            // opens the store page.
            holder.rightIcon.setImageResource(R.drawable.wins_download_app_icon);
            holder.appDownload.setText(FitnessUtils.stringForResourceId(R.string.download).toUpperCase());

            holder.clickArea.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    // Builds the store package name by prefixing the bundle id. An id "X" becomes
                    // "com.alsavio.fitnessfamily.X", so the id must hold only the last
                    // package segment.
                    FitnessUtils.openGooglePlayForApp(getActivity(),
                            "com.alsavio.fitnessfamily." + getItem(position).getBundleID(),
                            "wins_screen_download_app",
                            FitnessUtils.getBundleId());
                }
            });
        }


        holder.appIcon.setImageResource(getItem(position).getAppIconId());
        holder.appName.setText(getItem(position).getAppName());

        // A new GridAdapter is created on each bind, so the inner grid always shows this row's
        // wins list.
        holder.gridView.setAdapter(new GridAdapter(getActivity(),getItem(position).getBadgeData()));

        return rowView;
    }
}

    /**
     * Shows one BadgeView per HistoryData in a non-scrolling grid; tapping a cell opens the detail
     * dialog for that badge.
     */
    private class GridAdapter extends BaseAdapter{
        Context mContext;
        ArrayList<HistoryData> appData;

        private GridAdapter(Context context, ArrayList<HistoryData> appdata){
            this.mContext = context;
            this.appData = appdata;
        }

        @Override
        public int getCount() {
            return appData.size();
        }

        @Override
        public HistoryData getItem(int position) {
            return appData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BadgeView view;
            if(convertView == null){
                // Needs mContext to be an Activity, and needs badge_grid_single_item to have a
                // BadgeView as its root; otherwise the casts fail.
                view = (BadgeView) ((Activity) mContext).getLayoutInflater().inflate(R.layout.badge_grid_single_item,parent,false);
            }else{
                view = (BadgeView) convertView;
            }
            // Renders the badge from its workOutInfo at medium size, then sets the label text size
            // to 13.
            view.setVisualContentForWinsDisplay(appData.get(position).workOutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium);
            view.setTextSize(13);

            // Captured when the cell is bound, so a tap looks up the info of the app that owns the
            // badge at that moment and passes it to the dialog with the HistoryData.
            final String ownerAppId = getItem(position).workOutInfo.ownerAppId;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(ownerAppId);
                    HistoryData historyData = getItem(position);
                    BadgeViewDialog dialog = new BadgeViewDialog(getActivity(), historyData, appInfo);
                    // The dialog closes when the user touches outside it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });

            return view;
        }
    }

}
