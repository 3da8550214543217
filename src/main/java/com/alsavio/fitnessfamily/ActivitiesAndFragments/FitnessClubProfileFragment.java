/*
 * Fills the shared profile screen with this app's content: alert popups for missing internet or
 * denied permissions, a background drawable, and three statistic cells for wins, days active and
 * installed apps, all read from DataManager. Tapping the wins or days cell navigates through
 * MainActivity's drawer. The fragment reports its attach and detach to the host activity when the
 * host implements IFragmentCallbacks.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.interfaces.IFragmentCallbacks;
import com.nortedex.usermanager.model.ProfileFragment;
import com.nortedex.usermanager.model.Views.ProfileCollectionCellData;
import com.nortedex.usermanager.model.Views.ProfileCollectionView;

import java.util.ArrayList;

public class FitnessClubProfileFragment extends ProfileFragment
{
    ///////////////////////
    /// Private members //
    /////////////////////
    private IFragmentCallbacks mIFragmentCallbacks =    null;


    @Override
    protected void showNoInternetAlert()
    {
        FitnessUtils.showNoInternetAlert(getActivity());
    }

    @Override
    protected void galleryDenied() {
        // The popup is reduced to its OK button, so it only informs and offers no choice.
        FitnessUtils.showPopup(getActivity(), getString(R.string.permission_storage_denied_dialog_title),
                getString(R.string.permission_storage_denied_dialog_msg), getString(R.string.ok), null)
                .hideCancelButton();
    }

    @Override
    protected void cameraDenied() {
        FitnessUtils.showPopup(getActivity(), getString(R.string.permission_camera_denied_dialog_title),
                getString(R.string.permission_camera_denied_dialog_msg), getString(R.string.ok), null)
                .hideCancelButton();
    }

    @Override
    protected void fillCollectionContainer(FrameLayout container)
    {
        // cellPosition values 0, 1 and 2 set the order in which the cells appear, matching the
        // order they are added.
        ArrayList<ProfileCollectionCellData> collectionData = new ArrayList<>();

        ProfileCollectionCellData winsData = new ProfileCollectionCellData();
        winsData.cellPosition = 0;
        winsData.imageResId = R.drawable.profile_badge_icon;
        winsData.title = getString(R.string.profile_badges);
        winsData.value = String.valueOf(DataManager.sharedInstance().getWinsNumber());
        // Navigation is keyed by the localized fragment title string, so the target depends on
        // that title matching what MainActivity expects.
        winsData.setOnClickListener(view -> navigateToFragment(getString(R.string.title_wins)));
        collectionData.add(winsData);

        ProfileCollectionCellData daysActiveData = new ProfileCollectionCellData();
        daysActiveData.cellPosition = 1;
        daysActiveData.imageResId = R.drawable.profile_days_icon;
        daysActiveData.title = getString(R.string.profile_days_active);
        daysActiveData.value = String.valueOf(DataManager.sharedInstance().getDaysActive());
        daysActiveData.setOnClickListener(view -> navigateToFragment(getString(R.string.title_history)));
        collectionData.add(daysActiveData);

        ProfileCollectionCellData appsCountData = new ProfileCollectionCellData();
        appsCountData.cellPosition = 2;
        appsCountData.imageResId = R.drawable.profile_apps_icon;
        appsCountData.title = getString(R.string.profile_apps_count);
        // Shows the size of installedAppsArray; this cell gets no click listener, so tapping it
        // does nothing.
        appsCountData.value = String.valueOf(DataManager.sharedInstance().installedAppsArray.size());
        collectionData.add(appsCountData);

        ProfileCollectionView collectionView = new ProfileCollectionView(getActivity());

        collectionView.setUpData(collectionData);

        container.addView(collectionView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The host is checked here, not in onAttach, so the attach report happens once the
        // activity has been created.
        if (getActivity() instanceof IFragmentCallbacks)
        {
            mIFragmentCallbacks = (IFragmentCallbacks) getActivity();
        }

        if (mIFragmentCallbacks != null)
        {
            mIFragmentCallbacks.onFragmentAttached(this.getClass());
        }
    }

    @Override
    public void onDetach()
    {
        // The detach report is sent before super.onDetach runs.
        if (mIFragmentCallbacks != null)
        {
            mIFragmentCallbacks.onFragmentDetach(this.getClass());
        }
        super.onDetach();
    }

    @Override
    protected int getPicPlaceholderResId() {
        return 0;
    }

    @Override
    public void onSet(double seconds) {

    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.menu_list_selector;
    }

    private void navigateToFragment(String fragmentToNavigateTo)
    {
        // The host must be a MainActivity, otherwise the cast throws ClassCastException.
        MainActivity ma = (MainActivity)getActivity();
        ma.navigateToFragmentWithDrawerAnimation(fragmentToNavigateTo);
    }
}
