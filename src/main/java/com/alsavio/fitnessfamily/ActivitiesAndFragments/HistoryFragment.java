/*
 * Shows the current app's history through the HistoryView declared in its layout; the view itself
 * holds all of the history display. The rest of the fragment drives the toolbar premium button. A
 * click checks for a network connection, tears down any earlier popup, blocks the activity's
 * BlockableView with a spinner and asks LocalPremium to show the popup for the "HistoryNavGoPro"
 * placement. The LocalPremiumCallbacks methods unblock the view once the popup has loaded, and
 * tear everything down on dismissal or error.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.LocalPremium;
import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.LocalRemoteComponentSelection;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BlockableView;
import com.alsavio.fitnessfamily.Views.HistoryView;
import com.nortedex.sharedutils.Utils;

public class HistoryFragment extends Fragment implements LocalPremium.LocalPremiumCallbacks
{
    ///////////////////////
    /// Private members //
    /////////////////////
    private View                            premiumBtn                 = null;

    /**
     * A new instance is made for each popup request; it is killed and set to null during teardown.
     */
    private LocalPremium m_localPremium;
    /**
     * Overlay taken from the host activity's layout; only set and cleared, never created, by this
     * fragment.
     */
    private BlockableView blockableView;
    /**
     * Bound in onCreateView and not used again in this class.
     */
    HistoryView historyView;

    /**
     * Static factory with no arguments; the fragment takes no bundle.
     */
    public static HistoryFragment newInstance() {

        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_history_fragment_current_app, container, false);

        // Requires the host layout to contain main_activity_blocker as a BlockableView.
        blockableView = (BlockableView) getActivity().findViewById(R.id.main_activity_blocker);

        historyView = rootView.findViewById(R.id.this_app_historyView);

        // Called during view creation so the toolbar button gets its listener or is hidden as soon
        // as the screen appears.
        addPremiumButton();

        return rootView;
    }

    /**
     * The force flag is passed through, so the popup can be requested even when the normal
     * decision would skip it.
     */
    private void showPremiumPopupIfNeeded(String whereKey, String whenKey, boolean force){
        m_localPremium = new LocalPremium(getActivity(),this);
        m_localPremium.decideShouldPop(whereKey, whenKey,force);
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
            // Setting it to null keeps repeated teardown calls from killing the same instance
            // twice.
            m_localPremium = null;
        }
    }

    /**
     * The teardown runs before blocking because it unblocks the view; in the reverse order the
     * spinner would be cleared straight away. Offline, an error code from LocalPremiumPopupUtils
     * is shown as an alert instead.
     */
    private void showPremiumPopup(){
        if(Utils.isNetworkAvailable(getActivity())) {

            stopAllRemoteComponentsLogics();

            if(blockableView!=null){
                blockableView.showThinkCircle();
                blockableView.setBlock(true);
            }
            showPremiumPopupIfNeeded("HistoryNavGoPro","HistoryNavGoPro",true);
        }else{
            // The alert needs an attached activity, so nothing is shown after detach.
            if(getActivity()!=null){
                int errCode = LocalPremiumPopupUtils.callOnError(getActivity(), 456, "App");
                com.nortedex.premiumpopup.utilities.Utils.showErrorAlert(getActivity(),errCode);
            }
        }
    }


    /**
     * Does nothing when no toolbar view carries the "premium_button" tag. Premium users only get
     * the button hidden.
     */
    private void addPremiumButton() {
        LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.toolbar_right_buttons_container);
            premiumBtn = container.findViewWithTag("premium_button");
        if (premiumBtn != null) {
            if (!LocalIAManager._isPremium()) {
                premiumBtn.setOnClickListener(view -> {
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
    public void onDecision(boolean shouldShowPremium, boolean hasNag) {

    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void releaseBlockView(){
        // Unblocks only; the popup instance stays alive.
        if(blockableView!=null){
            blockableView.setBlock(false);
        }
    }


    /*
       Override method of LocalPremiumCallbacks
    */
    @Override
    public void onPurchaseComplete(boolean shouldShowAnimation, String purchaseSKU) {

        // Without shouldShowAnimation the purchase callback changes nothing here.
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

        // The loaded popup replaces the spinner, so the overlay is lifted.
        releaseBlockView();
    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void OnPopupDismissed() {

        // Dismissal and errors share the same full teardown.
        stopAllRemoteComponentsLogics();
    }

    /*
    Override method of LocalPremiumCallbacks
    */
    @Override
    public void onError(int errCode, boolean info) {

        // The error code and flag are ignored; the teardown keeps the screen from staying blocked.
        stopAllRemoteComponentsLogics();
    }
}
