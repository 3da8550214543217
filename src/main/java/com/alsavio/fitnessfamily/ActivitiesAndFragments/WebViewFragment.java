/*
 * Shows a web page inside the main screen: either the help page of the app matching the current
 * workout plan or a fixed training-plans page, chosen by a type passed through newInstance.
 * onCreateView configures the WebView, installs back and forward arrows in the host activity's
 * toolbar and loads the URL. A WebViewClient shows a progress bar while pages load and enables the
 * arrows according to the page history. Link clicks go through shouldStartLoadWithRequest, which
 * sends mailto links to the contact flow, YouTube links to an external viewer, and training-plan
 * app links to the installed app or its store page.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;

public class WebViewFragment extends Fragment {
    /**
     * Type values start at 1 because onCreate treats 0, the default for a missing argument, as no
     * type.
     */
    public static final int WEBVIEW_TYPE_HELP = 1;
    public static final int WEBVIEW_TYPE_TRAINING_PLANS = 2;
    private static final String WEBVIEW_TYPE = "webview_type";
    private static final String URL_TRAINING_PLANS = "https://fitness22content.com/Components/WebPages/TrainingPlans/Android/OnLineTrainingPlans.html";
    private WebView webView;
    private int mWebViewControllerType;
    private ProgressBar mProgress;
    /**
     * Created once per fragment instance and kept across view recreation, so the toolbar container
     * is only refilled while these are null.
     */
    private ImageView nextButton;
    private ImageView prevButton;
    private LinearLayout mButtonsLayout;

    /**
     * Stores the type in the arguments bundle, the only place onCreate reads it from.
     */
    public static WebViewFragment newInstance(int webviewType) {
        Bundle args = new Bundle();
        args.putInt(WEBVIEW_TYPE, webviewType);

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 when the key is absent, which is why a zero type is rejected.
        int webViewType = getArguments().getInt(WEBVIEW_TYPE);
        if (webViewType != 0)
            mWebViewControllerType = webViewType;
        else
            throw new RuntimeException("WebviewFragment must have type! Use WebViewFragment.newInstance()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        mProgress = rootView.findViewById(R.id.webView_progressBar);
        webView = rootView.findViewById(R.id.webView);
        // Wide viewport together with overview mode fits pages laid out for wider screens to the
        // view width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Must run before any page finishes loading, since onPageFinished calls setButtonsState on
        // the arrows created here.
        addNavButtonsToToolbar();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; false lets it load the URL.
                return shouldStartLoadWithRequest(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Show the loading indicator while the page loads
                if (getActivity() != null)
                    mProgress.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History can change with each load, so the arrows are re-evaluated after every
                // finished page.
                setButtonsState(webView.canGoBack(), webView.canGoForward());

                // The progress bar stays visible for 600 ms after the finish callback before it is
                // hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                }, 600);

            }
        });
        // A null URL results when the help type finds no matching app.
        webView.loadUrl(getURLToShowForType(mWebViewControllerType));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    private void addNavButtonsToToolbar() {
        // The cast requires the fragment to be hosted by MainActivity; the arrows live in its
        // toolbar, not in this fragment's layout.
        MainActivity activity = (MainActivity) getActivity();
        mButtonsLayout = activity.getActionBarToolbar().findViewById(R.id.toolbar_right_buttons_container);
        mButtonsLayout.setVisibility(View.VISIBLE);

        if (prevButton == null || nextButton == null) {
            // Clears whatever the shared container already holds before adding this fragment's two
            // arrows.
            mButtonsLayout.removeAllViews();

            prevButton = new ImageView(getActivity());
            prevButton.setImageResource(R.drawable.help_prev_btn_enabled);
            prevButton.setOnClickListener(view -> {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            });

            nextButton = new ImageView(getActivity());
            nextButton.setImageResource(R.drawable.help_next_btn_enabled);
            nextButton.setOnClickListener(view -> {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            });

            mButtonsLayout.addView(prevButton);
            mButtonsLayout.addView(nextButton);

            // addView without explicit params gives each child default LinearLayout params, which
            // makes these casts valid and lets the margins be edited in place.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) prevButton.getLayoutParams();
            layoutParams.setMargins(0, 0, FitnessUtils.dpToPix(25), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            LinearLayout.LayoutParams layoutParamsNext = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
			layoutParamsNext.setMargins(0, 0, FitnessUtils.dpToPix(18),0);
            layoutParamsNext.gravity = Gravity.CENTER_VERTICAL;
            layoutParamsNext.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Both arrows start disabled until the first page finishes and reports its history.
            setButtonsState(false, false);

            // When the selectable background cannot be applied, a Highlighter supplies the press
            // feedback instead.
            if (!LollipopAndAboveRippleView.setSelectableBackground(getActivity(), prevButton))
                new Highlighter(prevButton);

            if (!LollipopAndAboveRippleView.setSelectableBackground(getActivity(), nextButton))
                new Highlighter(nextButton);
        }
    }

    private String getURLToShowForType(int type) {
        String returnValue = null;

        DataManager dataManager = DataManager.sharedInstance();
        FitnessClubAppInfo currentApp = null;
        // find the current app
        for (FitnessClubAppInfo tempAppInfo : dataManager.fitnessClubAppInfos) {
            // The current app is the entry whose bundleID equals the current plan's workoutPlanID;
            // if none matches, currentApp stays null.
            if (tempAppInfo.bundleID.equals(dataManager.currentWorkoutPlan.workoutPlanID)) {
                currentApp = tempAppInfo;
                break;
            }
        }

        // Help yields the matched app's phone help URL, or null without a match; training plans
        // yields the fixed URL; any other type yields null.
        switch (type) {
            case WEBVIEW_TYPE_HELP:
                if (currentApp != null) {
                    returnValue = currentApp.helpURLPhone;
                }
                break;
            case WEBVIEW_TYPE_TRAINING_PLANS:
                returnValue = URL_TRAINING_PLANS;
        }

        return returnValue;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title stays 0 only for a type other than the two constants.
        int titleID = 0;
        switch (mWebViewControllerType) {
            case WEBVIEW_TYPE_HELP:
                titleID = R.string.title_help;
                break;
            case WEBVIEW_TYPE_TRAINING_PLANS:
                titleID = R.string.title_plans;
                break;
        }

        getActivity().setTitle(titleID);

        // Pairs with the WebView pause in onPause.
        if (webView != null)
            webView.onResume();

    }

    private boolean shouldStartLoadWithRequest(String url) {
        // If the fragment is detached, a mailto link falls through to false and the WebView
        // handles it itself.
        if (url.startsWith("mailto:")) {
            if (getActivity() != null) {
                UserVoiceUtils.launchContactUs(getActivity());
                return true;
            }
        } else if (url.startsWith("https://www.youtube.com")) {
            // Handed to whatever activity resolves ACTION_VIEW for the URL.
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            // this is the case to have it open in the YOUTUBE app if installed.
            return true;
        } else if (mWebViewControllerType == WEBVIEW_TYPE_TRAINING_PLANS && url.contains("com.alsavio.fitnessfamily.")) {
            // Only on the training plans page are links containing the family package prefix
            // handled here.
            Uri uri = Uri.parse(url);
            // The target package comes from the "id" query parameter. For example,
            // com.alsavio.fitnessfamily.Abc gives an appName of "Abc".
            String appPackageName = uri.getQueryParameter("id");
            String appName = appPackageName.replace("com.alsavio.fitnessfamily.", "");
            FitnessClubAppInfo theRelatedApp = null;
            for (FitnessClubAppInfo tempAppInfo : DataManager.sharedInstance().fitnessClubAppInfos) {
                // Matching ignores case, so an id of com.alsavio.fitnessfamily.abc still matches a
                // bundleID of Abc.
                if (("com.alsavio.fitnessfamily." + tempAppInfo.bundleID).equalsIgnoreCase(appPackageName)) {
                    theRelatedApp = tempAppInfo;
                    break;
                }
            }
            if (theRelatedApp != null) {
                // A link to this same app, or one with no matching entry, is not intercepted and
                // falls through to false.
                if (!theRelatedApp.bundleID.equalsIgnoreCase(FitnessConsts.BUNDLE_ID)) {
                    // If openApp cannot launch the app, the store page for its package opens,
                    // passing training_plans and this app's bundle id.
                    if (!DataManager.sharedInstance().openApp(getActivity(), appName)) {
                        FitnessUtils.openGooglePlayForApp(getActivity(), "com.alsavio.fitnessfamily." + appName, "training_plans", FitnessUtils.getBundleId());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void setButtonsState(boolean showPrevButton, boolean showNextButton) {
        // Unavailable directions are dimmed to 30% opacity and disabled, so taps on them do
        // nothing.
        nextButton.setAlpha(showNextButton ? 1f : 0.3f);
        prevButton.setAlpha(showPrevButton ? 1f : 0.3f);

        nextButton.setEnabled(showNextButton);
        prevButton.setEnabled(showPrevButton);
    }
}
