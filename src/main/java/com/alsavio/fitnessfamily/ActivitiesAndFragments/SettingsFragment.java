/*
 * Builds the app's settings screen as a ListView of rows and writes the user's changes back to the
 * shared app settings. SettingsScrollerAdapter rebuilds its list of SettingsCellData from
 * DataManager's appSettings each time it is notified, and getView styles one recycled row layout
 * per cell, showing a segmented RadioGroup, a single button or a plain label. A segment change
 * persists the setting and then renotifies the adapter, so cells that depend on it (for example
 * those disabled when sound is off) are rebuilt. Row taps are routed by comparing the row's
 * displayed title text with the title fields. The toolbar premium button opens a LocalPremium
 * popup while a shared BlockableView blocks input, and this fragment receives that popup's
 * callbacks.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import static com.alsavio.fitnessfamily.Helpers.FitnessUtils.dpToPix;
import static com.alsavio.fitnessfamily.Helpers.FitnessUtils.isDeviceLocaleMetric;
import static com.alsavio.fitnessfamily.Helpers.FitnessUtils.isDeviceLocaleSupported;
import static com.alsavio.fitnessfamily.Helpers.FitnessUtils.isValidStringAndHasValue;
import static com.alsavio.fitnessfamily.Helpers.FitnessUtils.stringForResourceId;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.SettingsCellData;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.LocalPremium;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.InApp.LocalPremiumPopupUtils;
import com.alsavio.fitnessfamily.Managers.LocalIAManager;
import com.alsavio.fitnessfamily.Managers.LocalRemoteComponentSelection;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BlockableView;
import com.alsavio.fitnessfamily.Views.FitnessTextView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.nortedex.inappslib.IAManager;
import com.nortedex.sharedutils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends Fragment implements LocalPremium.LocalPremiumCallbacks
{
	//region fields

	private final String kCurrentLevelTitle = stringForResourceId(R.string.settings_select_level);
	/**
	 * Each title is resolved once, when the fragment is constructed. The same strings both label
	 * cells and identify them again, case-insensitively, in the row click handler and the segment
	 * and button listeners, so two titles with equal text could not be told apart.
	 */
	private final String kCoachingVoiceTitle = stringForResourceId(R.string.settings_coach_voice);
	private final String kCoachingInstructionsTitle = stringForResourceId(R.string.settings_instructions);
	private final String kCoachingHalfWay = stringForResourceId(R.string.settings_half_way);
	private final String kCoachingMotivationCalls = stringForResourceId(R.string.settings_motivate_me);
	private final String kCoachingMotivationCallsDescription = stringForResourceId(R.string.settings_motivate_me_description);
	private final String kSoundsTitle = stringForResourceId(R.string.settings_sounds);
	private final String kQnCTitle	= stringForResourceId(R.string.settings_question_comments);
	private final String kRateTitle = stringForResourceId(R.string.settings_rate_app);
	private final String kDistanceUnitTitle = stringForResourceId(R.string.settings_distance_units);
    private final String kRestore = stringForResourceId(R.string.settings_restore_purchases);
	private final String kProfileTitle = stringForResourceId(R.string.settings_profile);
	private final String CELL_CHANGE_MUSIC_APP = stringForResourceId(R.string.settings_title_change_music_app);
	/**
	 * Holds the current premium popup logic; it is dropped and recreated for each popup so an old
	 * instance never receives callbacks for a new one.
	 */
	private LocalPremium m_localPremium;
	/**
	 * The toolbar's premium button, found by tag in the hosting activity; null when the toolbar
	 * has no such view.
	 */
	private View          premiumBtn;
	private BlockableView blockableView;
	private SettingsScrollerAdapter mAdapter;

	ListView settingsListView;

	//endregion fields

    //region lifeCycle

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		// The row layout is inflated here, but the toolbar container and blocker are found through
		// getActivity(), so this must run while the fragment is attached to its activity.
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		rootView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForBlurSettings());

		blockableView = (BlockableView)getActivity().findViewById(R.id.main_activity_blocker);
		settingsListView = rootView.findViewById(R.id.lv_settingsListView);
		settingsListView.setDivider(null);

		mAdapter = new SettingsScrollerAdapter(getActivity());
		settingsListView.setAdapter(mAdapter);

		// Routes a row tap by reading the text shown in the tapped row's title view, which getView
		// fills from the cell's title or subTitle, and comparing it with the known titles. Rows
		// with segments, or with text that matches no title, such as separators, do nothing here.
		settingsListView.setOnItemClickListener((adapterView, view, i, l) -> {
			String text =  ((ViewHolder)view.getTag()).upperTitle.getText().toString();
			if(text.equalsIgnoreCase(kQnCTitle))
			{
				UserVoiceUtils.launchContactUs(getActivity());
			}
			else if(text.equalsIgnoreCase(kRateTitle))
			{
				// The store listing is addressed by the app package prefix joined with the bundle
				// id constant.
				FitnessUtils.openGooglePlayForApp(getActivity(), "com.alsavio.fitnessfamily." + FitnessConsts.BUNDLE_ID, "settings_rate_us", FitnessUtils.getBundleId());
			}
			else if(text.equalsIgnoreCase(kCurrentLevelTitle))
			{
				Intent levelsSelectActivity = new Intent(FitnessApplication.getContext(), LevelsSelectionActivity.class);
				getActivity().startActivity(levelsSelectActivity);
			}
            else if(text.equalsIgnoreCase(kRestore))
            {
            	onRestoreClick();
            }
			else if (text.equalsIgnoreCase(kProfileTitle))
			{
				// Swaps the profile fragment into the activity's container in place of this one;
				// no back stack entry is added.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,
						new FitnessClubProfileFragment(), FitnessClubProfileFragment.class.getSimpleName()).commit();
			}
			else if (text.equalsIgnoreCase(CELL_CHANGE_MUSIC_APP))
			{
				MusicChooserActivity.startChooserOnlyForSelection(getActivity());
			}
		});

		addPremiumButton();

		return rootView;
	}

	private void onRestoreClick()
	{
		// Restore needs the billing service, so without a network the user gets the no-internet
		// alert and restore is never started.
		if (FitnessUtils.isNetworkAvailable())
		{
			LocalIAManager.getInstance().restore(new InAppCallbackForRestore());
		}
		else
		{
			FitnessUtils.showNoInternetAlert(getActivity());
		}
	}

	@Override
    public void onResume()
    {
        // The list is rebuilt on each resume because settings such as the current level can change
        // on screens launched from here, for example LevelsSelectionActivity.
        super.onResume();

	    // refresh the adapter if presented, and the side menu
	    if (mAdapter != null)
	    {
		    mAdapter.notifyDataSetChanged();
	    }

        ((MainActivity)getActivity()).refreshSideMenu(DataManager.sharedInstance().appSettings.lastLevelID);
    }

	//endregion lifeCycle

    //region Premium
	private void showPremiumPopupIfNeeded(String navigationPoint, String placement, boolean forceIAPopup)
	{
		// A fresh LocalPremium is created for each request and kept in m_localPremium so
		// stopAllRemoteComponentsLogics can kill it later; forceIAPopup is passed straight to
		// decideShouldPop.
		m_localPremium = new LocalPremium(getActivity(), this);
		m_localPremium.decideShouldPop(navigationPoint, placement, forceIAPopup);
	}

	private void stopAllRemoteComponentsLogics()
	{
		// Stops the remote component selection, lifts the input blocker and kills any live popup
		// logic. It runs before a new popup starts and again when a popup is dismissed or fails,
		// so at most one popup flow is active.
		LocalRemoteComponentSelection.getInstance().stop();

		if (blockableView != null)
		{
			blockableView.setBlock(false);
		}

		if (m_localPremium != null)
		{
			m_localPremium.kill();
			m_localPremium = null;
		}
	}

	private void showPremiumPopup()
	{
		if (Utils.isNetworkAvailable(getActivity()))
		{
			// Any earlier popup flow is cleared first, and then the blocker is raised with a
			// spinner until OnPopupFullyLoaded or an error releases it.
			stopAllRemoteComponentsLogics();
			if (blockableView != null)
			{
				blockableView.showThinkCircle();
				blockableView.setBlock(true);
			}
			showPremiumPopupIfNeeded("SettingsNavGoPro", "SettingsNavGoPro", true);
		}
		else
		{
			if (getActivity() != null)
			{
				// Without a network the popup is not attempted; an error string resource is
				// obtained from LocalPremiumPopupUtils and shown as an alert.
				int resourceId = LocalPremiumPopupUtils.callOnError(getActivity(), 456, "App");
				com.nortedex.premiumpopup.utilities.Utils.showErrorAlert(getActivity(), resourceId);
			}
		}
	}

	private void addPremiumButton()
	{

		// The premium button is owned by the activity's toolbar and located by its tag; if it is
		// absent nothing is wired up.
		LinearLayout rightButtonsContainer = (LinearLayout) getActivity().findViewById(R.id.toolbar_right_buttons_container);
		premiumBtn = rightButtonsContainer.findViewWithTag("premium_button");
		if (premiumBtn != null)
		{
			// Premium users never see the button; others get a click handler that opens the popup
			// only while the fragment is still attached.
			if (!LocalIAManager._isPremium())
			{
				premiumBtn.setOnClickListener(v -> {
					if (getActivity() != null)
					{
						showPremiumPopup();
					}
				});
			}
			else
			{
				premiumBtn.setVisibility(View.GONE);
			}
		}
	}

	//endregion Premium

    //region LocalPremiumCallbacks
	@Override
	public void releaseBlockView()
	{
		// Called both by the popup logic and by OnPopupFullyLoaded, so the blocker is lowered once
		// the popup is on screen.
		if (blockableView != null)
		{
			blockableView.setBlock(false);
		}
	}

	@Override
	public void onPurchaseComplete(boolean success, String purchasedProductId)
	{
		// A failed purchase changes nothing here; a successful one hides the premium button and
		// tells AdHelper about it.
		if (success)
		{
			if (premiumBtn != null)
			{
				premiumBtn.setVisibility(View.GONE);
			}

			AdHelper.notifyOnRemoval();
		}
	}

	@Override
	public void OnPopupFullyLoaded(boolean reported)
	{
		releaseBlockView();
	}

	@Override
	public void OnPopupDismissed()
	{
		// Dismissal and errors both end the flow the same way, clearing the blocker and dropping
		// m_localPremium.
		stopAllRemoteComponentsLogics();
	}

	@Override
	public void onError(int errorId, boolean retryPossible)
	{
		stopAllRemoteComponentsLogics();
	}

	@Override
	public void onDecision(boolean showIAChoiceActivated, boolean enteringThroughAd)
	{
	}

	//endregion LocalPremiumCallbacks

	//region InAppCallbackForRestore

	private class InAppCallbackForRestore extends IAManager.IACallback
	{
		/**
		 * Billing callbacks can arrive after the user has left, so each popup is shown only while
		 * the activity is not finishing. A false status shows the restore-failed popup and true
		 * shows the restore confirmation, each with only an OK button.
		 */
		@Override
		public void onRestore(boolean restoreStatus)
		{
			if(getActivity().isFinishing() == false)
			{

				if(restoreStatus == false)
				{
					// The restore failed
					FitnessUtils.showPopup(getActivity(),
						getResources().getString(R.string.in_app_restore_failed_title),
						getResources().getString(R.string.in_app_restore_failed_description),
						getResources().getString(R.string.ok),null).hideCancelButton();
				}
				else
				{
					FitnessUtils.showPopup(getActivity(),
						getResources().getString(R.string.in_app_restore_title),
						getResources().getString(R.string.in_app_restore_description),
						getResources().getString(R.string.ok),null).hideCancelButton();
				}
			}
		}

		/**
		 * Billing errors are reported to the user with one fixed popup; the error code and
		 * throwable are not used.
		 */
		@Override
		public void onBillingError(int errorCode, Throwable error)
		{
			if(getActivity().isFinishing() == false)
			{
				FitnessUtils.showPopup(getActivity(),
					getResources().getString(R.string.in_app_failed_to_initialized_google_play_popup_title),
					getResources().getString(R.string.in_app_failed_to_initialized_google_play_popup_message),
					getResources().getString(R.string.ok),null).hideCancelButton();
			}
		}
	}

    //endregion  InAppCallbackForRestore

	//region AdapterImplimentation

	public static class ViewHolder
	{
		/**
		 * Holds the views of one recycled settings row so getView looks them up only when the row
		 * is first inflated; the row click handler also reads upperTitle from it.
		 */
		TextView upperTitle;
		TextView subtitle;

		FitnessTextView button;

		RadioGroup segment;

		ImageView rightImage;
		View labelsContainerView;
		View divider;
		ImageView leftImage;
	}

    /**
     * Adapts the settings cells to the list. mList is replaced, not edited, on each
     * notifyDataSetChanged, so the count and items always reflect the latest settings.
     */
    private class SettingsScrollerAdapter extends BaseAdapter
    {
        //region fields
        private ArrayList<SettingsCellData> mList;
        /**
         * The context used to inflate rows, build radio buttons and start LevelsSelectionActivity
         * from a single-button cell.
         */
        private Context mContext;
        //endregion fields

        //region ctor
        public SettingsScrollerAdapter(Context context)
        {
	        super();
            mContext = context;
            mList = getSettingsCellsData();
        }
        //endregion ctor

        @Override
        public void notifyDataSetChanged()
        {
            // Rebuilding before calling super means every change, from the fragment or from a
            // segment listener, is read fresh from DataManager before the list redraws.
            mList = getSettingsCellsData();
            super.notifyDataSetChanged();
        }

        @Override
		public int getCount()
		{
		    return mList.size();
		}

        @Override
		public SettingsCellData getItem(int position)
		{
		    return mList.get(position);
		}

        @Override
		public long getItemId(int position)
		{
		    // Every item reports id 0; rows are told apart by position and by their titles.
		    return 0;
		}

        ArrayList<SettingsCellData> getSettingsCellsData()
	    {
		    ArrayList<SettingsCellData> mSectionArray = new ArrayList<>();

		    // get settings data
		    DataManager dataManager = DataManager.sharedInstance();
		    // These values are read once per rebuild and decide which cells appear and whether
		    // they are enabled. beepOnly is true when coachingSoundType equals 1, and then the
		    // voice-gender and motivation cells are built disabled.
		    AppSettings settings = dataManager.appSettings;
		    Boolean soundEnabled = settings.isSoundEnabled;
		    Boolean beepOnly = settings.coachingSoundType == 1;
		    Boolean hasMultipleLevels = dataManager.currentWorkoutPlan.levelsArray.size() > 1;

		    // top divider of settings
		    SettingsCellData separatorImageData = new SettingsCellData();
		    // Cells with neither title nor subTitle become separators: getView hides their
		    // divider, makes them transparent and gives them a 13dp height.
		    separatorImageData.enabled = true;
		    mSectionArray.add(separatorImageData);

		    // enable sound cell
		    SettingsCellData soundsSectionData = new SettingsCellData();
		    // Only this cell and the level cell use title, so they render in bold; the other
		    // option cells use subTitle.
		    soundsSectionData.title = kSoundsTitle;
		    soundsSectionData.buttonsArray = Arrays.asList(stringForResourceId(R.string.on).toUpperCase(),
				    stringForResourceId(R.string.off).toUpperCase());
			soundsSectionData.enabled = true;
			// Segment index 0 is ON and 1 is OFF, matching the order of buttonsArray, so an
			// enabled sound setting selects button 0.
			soundsSectionData.selectedButton = soundEnabled ? 0 : 1;
			soundsSectionData.isDarkBackground = true;
			mSectionArray.add(soundsSectionData);

		    // dings choice cell
		    SettingsCellData coachingInstructionsSectionData = new SettingsCellData();
		    // These sound sub-options are enabled only while sound is on; a disabled cell is drawn
		    // at half alpha and its radio buttons are disabled.
		    coachingInstructionsSectionData.subTitle = kCoachingInstructionsTitle;
		    coachingInstructionsSectionData.buttonsArray = Arrays.asList(stringForResourceId(R.string.beep).toUpperCase(),
				    stringForResourceId(R.string.voice).toUpperCase(), stringForResourceId(R.string.both).toUpperCase());
		    coachingInstructionsSectionData.enabled = soundEnabled;
		    coachingInstructionsSectionData.selectedButton = getDingVoiceBothSelectedIndex();

		    mSectionArray.add(coachingInstructionsSectionData);

		    //voice choice cell
		    if (!isDeviceLocaleSupported())
			{
				// The coach gender choice is offered only when isDeviceLocaleSupported() is false;
				// selectedButton takes the stored coachGenderType directly, so female maps to 0
				// and male to 1, matching the listener.
				SettingsCellData coachingVoiceSectionData = new SettingsCellData();
				coachingVoiceSectionData.subTitle = kCoachingVoiceTitle;
				coachingVoiceSectionData.buttonsArray = Arrays.asList(stringForResourceId(R.string.female).toUpperCase(),
						stringForResourceId(R.string.male).toUpperCase());
				coachingVoiceSectionData.enabled = soundEnabled && !beepOnly;
				coachingVoiceSectionData.selectedButton = settings.coachGenderType;
				coachingVoiceSectionData.isDividerHidden = false;

				mSectionArray.add(coachingVoiceSectionData);
			}

		    // half way event cell
		    SettingsCellData halfwaySectionData = new SettingsCellData();
			// The halfway cell's divider is hidden only when the bundle id is Run21K.
			halfwaySectionData.subTitle = kCoachingHalfWay;
		    halfwaySectionData.buttonsArray = Arrays.asList(stringForResourceId(R.string.on).toUpperCase(),
				    stringForResourceId(R.string.off).toUpperCase());
		    halfwaySectionData.enabled = soundEnabled;
		    halfwaySectionData.isDividerHidden = FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run21K");
		    halfwaySectionData.selectedButton = settings.isHalfwaySoundEnabled ? 0 : 1;

		    mSectionArray.add(halfwaySectionData);

		    // motivation sounds from coaches cell
			if (!isDeviceLocaleSupported() && (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run5K") ||
				FitnessConsts.BUNDLE_ID.equalsIgnoreCase("RunC210K") ||
				FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run5K-Free")))
			{
				// Motivation calls appear only for the Run5K, RunC210K and Run5K-Free bundles, and
				// only when isDeviceLocaleSupported() is false.
				SettingsCellData motivationallSettingsData = new SettingsCellData();
				motivationallSettingsData.subTitle = kCoachingMotivationCalls;
				motivationallSettingsData.titleDescription = kCoachingMotivationCallsDescription;
				motivationallSettingsData.buttonsArray = Arrays.asList(stringForResourceId(R.string.on).toUpperCase(),
						stringForResourceId(R.string.off).toUpperCase());
				motivationallSettingsData.enabled = soundEnabled && !beepOnly;
				motivationallSettingsData.isDividerHidden = true;
				motivationallSettingsData.selectedButton = settings.isMotivationalSoundsEnabled ? 0 : 1;

				mSectionArray.add(motivationallSettingsData);
			}

		    SettingsCellData separatorData = new SettingsCellData();
		    separatorData.enabled = true;
		    mSectionArray.add(separatorData);

		    // units cell
		    SettingsCellData unitsSectionData = new SettingsCellData();
		    // Button 0 is miles and button 1 is km, so a metric setting selects index 1.
		    unitsSectionData.subTitle = kDistanceUnitTitle;
		    unitsSectionData.buttonsArray = Arrays.asList(stringForResourceId(R.string.miles).toUpperCase(),
				    stringForResourceId(R.string.km_short).toUpperCase());
		    unitsSectionData.enabled = true;
		    unitsSectionData.isDividerHidden = true;
		    unitsSectionData.isDarkBackground = true;
			// When no unit has been stored yet, one is chosen from the device locale and saved
			// here, so building the list can write settings. For example, on a metric locale the
			// km button (1) is selected and true is stored, and later rebuilds take the else
			// branch.
			if (settings.isDistanceUnitMetric == null)
			{
				unitsSectionData.selectedButton = isDeviceLocaleMetric() ? 1 : 0;
				settings.isDistanceUnitMetric = isDeviceLocaleMetric();
				DataManager.sharedInstance().saveSettingsToArchive();
			}
			else
			{
				unitsSectionData.selectedButton = settings.isDistanceUnitMetric ? 1 : 0;
			}

		    mSectionArray.add(unitsSectionData);

		    //region add seperator
		    SettingsCellData separatorData2 = new SettingsCellData();
		    separatorData2.enabled = true;
		    mSectionArray.add(separatorData2);
		    //endregion

		    //region add the level selection when there are several levels
		    if (hasMultipleLevels)
		    {
			    // The level cell shows its single button labelled with the current level name;
			    // tapping it opens LevelsSelectionActivity through
			    // styleButtonWithSettingsCellData.
			    SettingsCellData levelSectionData = new SettingsCellData();
			    levelSectionData.title = kCurrentLevelTitle;
			    levelSectionData.buttonsArray = Arrays.asList(getCurrentLevelName());
			    levelSectionData.enabled = true;
			    levelSectionData.isDarkBackground = true;
			    mSectionArray.add(levelSectionData);

				//region add seperator
				SettingsCellData separatorData3 = new SettingsCellData();
				separatorData3.enabled = true;
				mSectionArray.add(separatorData3);
				//endregion
			}
		    //endregion

            //region restore purchases
            SettingsCellData restoreCell = new SettingsCellData();
            // Both title and subTitle hold the restore text, so whichever one the click handlers
            // resolve, it matches kRestore. Because titleDescription is set, getView also shows
            // the description line under the title.
            restoreCell.title = kRestore;
            restoreCell.subTitle = kRestore;
            restoreCell.titleDescription = stringForResourceId(R.string.settings_restore_desc);
            restoreCell.buttonsArray = Arrays.asList(stringForResourceId(R.string.settings_restore));
            restoreCell.enabled = true;
            restoreCell.isDarkBackground = true;
            mSectionArray.add(restoreCell);

			//region add seperator
			SettingsCellData separatorData4 = new SettingsCellData();
			separatorData4.enabled = true;
			mSectionArray.add(separatorData4);
			//endregion
        	//endregion

			//region profile cells

			SettingsCellData profileCell = new SettingsCellData();
			// Profile and music rows have no buttons; getView shows a right arrow image for them,
			// and a tap is handled by the fragment's row click listener.
			profileCell.subTitle = kProfileTitle;
			profileCell.buttonsArray = null;
			profileCell.enabled = true;
			profileCell.isDarkBackground = true;
			mSectionArray.add(profileCell);

			//region add seperator
			separatorData = new SettingsCellData();
			separatorData.enabled = true;
			mSectionArray.add(separatorData);
			//endregion

			// music app selection cell
			if (MusicChooserActivity.isSelectMusicApp())
			{
				SettingsCellData musicCell = new SettingsCellData();
				musicCell.subTitle = CELL_CHANGE_MUSIC_APP;
				musicCell.buttonsArray = null;
				musicCell.enabled = true;
				musicCell.isDarkBackground = true;
				mSectionArray.add(musicCell);
			}

			//region add seperator (the same separator cell is added again)
			separatorData.enabled = true;
			mSectionArray.add(separatorData);
			//endregion
			//endregion

            //region QnC section setup
            SettingsCellData button1 = new SettingsCellData();
            // Contact and rate rows render as thinner 44dp rows with a left icon and a transparent
            // background, chosen in getView by matching these titles.
            button1.title = kQnCTitle;
            button1.buttonsArray = null;
            button1.enabled = true;
			button1.isDividerHidden = true;
            mSectionArray.add(button1);
            //endregion

            //region add Rate section if history exists
            if(displayRateUs())
            {
                // The rate row and the separator after it are added only when DataManager's
                // history is not empty.
                SettingsCellData button2 = new SettingsCellData();
                button2.title = kRateTitle;
                button2.buttonsArray = null;
				button2.isDividerHidden = true;
                button2.enabled = true;
                mSectionArray.add(button2);

	            //region add seperator
	            SettingsCellData separatorData1 = new SettingsCellData();
	            separatorData1.enabled = true;
	            mSectionArray.add(separatorData1);
	            //endregion
            }
            //endregion add Rate section if history exists


            int index = 0;
            // Each cell's index is set to its position in the final list, after all the optional
            // cells have been decided.
            for(SettingsCellData cellData : mSectionArray)
            {
                cellData.index = index;
                index++;
            }

            return mSectionArray;
	    }

        public boolean displayRateUs()
        {
            return DataManager.sharedInstance().getHistoryArray().size() > 0;
        }

	    public int getDingVoiceBothSelectedIndex()
		{
	        DataManager dataManager = DataManager.sharedInstance();
	        AppSettings settings = dataManager.appSettings;

	        // The stored coachingSoundType is used as an ordinal into SoundType, and the switch
	        // maps Bip, Voice and VoicePlusBip to segment buttons 0, 1 and 2, in the same order as
	        // the instructions cell's buttons. Any other constant falls back to 0.
	        FitnessConsts.SoundType type = FitnessConsts.SoundType.values()[settings.coachingSoundType];

			switch (type)
			{
				case SoundTypeBip:
					return 0;
				case SoundTypeVoice:
                    return 1;
				case SoundTypeVoicePlusBip:
                    return 2;
			}

		    return 0;
		}

        public String getCurrentLevelName()
        {
	        DataManager dataManager = DataManager.sharedInstance();
	        Number currentLevelID = dataManager.appSettings.currentLevelID;

	        LevelData levelData = null;

	        if(currentLevelID != null)
	        {
		       // A current level of -1 is looked up as level 0.
		       if(currentLevelID.intValue() == -1)
		        {
			        currentLevelID = 0;
		        }

	            // Scans the plan's levels for the first one with a matching, non-null levelID and
	            // returns its difficulty name in upper case. When currentLevelID is null, null is
	            // returned.
	            ArrayList<LevelData> levelsArray = dataManager.currentWorkoutPlan.levelsArray;

		        for(LevelData levelItem : levelsArray)
		        {
			        if(levelItem.levelID != null && levelItem.levelID.intValue() == currentLevelID.intValue())
			        {
				        levelData = levelItem;
				        break;
			        }
		        }

		        return levelData.levelDifficultyName.toUpperCase();
	        }
	        return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView;
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                // A new row is inflated only when there is no view to recycle; the lookups and the
                // fixed 13dp regular font for the description are done once and stored in the tag.
                viewHolder = new ViewHolder();

                rowView = LayoutInflater.from(mContext).inflate(R.layout.row_settings_table, parent, false);

                viewHolder.segment = rowView.findViewById(R.id.rg_segment);
                viewHolder.button = rowView.findViewById(R.id.tv_singleButton);

                viewHolder.divider = rowView.findViewById(R.id.v_separator);
                viewHolder.labelsContainerView = rowView.findViewById(R.id.v_labelsContainerView);
                viewHolder.upperTitle = rowView.findViewById(R.id.tv_upper_title);
                viewHolder.subtitle = rowView.findViewById(R.id.tv_description);

                viewHolder.rightImage = rowView.findViewById(R.id.settings_row_right_image);

                Typeface typeface = AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular);
                viewHolder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
                viewHolder.subtitle.setTypeface(typeface);

                viewHolder.leftImage = rowView.findViewById(R.id.im_leftIcon);

                rowView.setTag(viewHolder);



            }
            else
            {
                rowView = convertView;
                viewHolder = (ViewHolder) rowView.getTag();
            }

			// Because rows are recycled, every optional part is reset to hidden and the background
			// to the default translucent black before this cell's data is applied. Without this, a
			// recycled row would keep the buttons, images or colors of its previous cell.
			viewHolder.segment.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.button.setVisibility(View.GONE);
			viewHolder.upperTitle.setVisibility(View.GONE);
			viewHolder.subtitle.setVisibility(View.GONE);
			viewHolder.rightImage.setVisibility(View.GONE);

			// The default background is a light translucent black; dark cells override it below
			// with a 51 of 255 alpha, and separators and the contact and rate rows override it
			// with transparent.
			rowView.setBackgroundColor(Color.parseColor("#1A000000"));

			viewHolder.upperTitle.setText(getItem(position).subTitle);
			viewHolder.leftImage.setVisibility(View.GONE);

			// Fresh layout params with an 18dp left margin are set on every bind; the contact and
			// rate rows then set the margin back to 0.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			layoutParams.setMargins(dpToPix(18), 0, 0, 0);
			viewHolder.labelsContainerView.setLayoutParams(layoutParams);

			SettingsCellData sourceData = getItem(position);

			// The branch depends on the text that is set: title gives a bold heading, sized by
			// locale support and by whether it is a contact or rate row; otherwise subTitle gives
			// a regular label; with neither, the row is a separator.
			if (isValidStringAndHasValue(sourceData.title))
			{
				Typeface typeface = AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeBold);

				viewHolder.upperTitle.setVisibility(View.VISIBLE);
				viewHolder.upperTitle.setText(sourceData.title);
				viewHolder.upperTitle.setTypeface(typeface);

				// define the thin cells of Contact us and rate us
				if (sourceData.title.equalsIgnoreCase(kQnCTitle))
				{
					// The heading is 15dp when isDeviceLocaleSupported() is true and 18dp
					// otherwise. Only the contact row also gets the selectable ripple background.
					viewHolder.upperTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isDeviceLocaleSupported() ? 15f : 18f);
					viewHolder.upperTitle.setPadding(0, 0, 0, FitnessUtils.dpToPix(4));

					rowView.setBackgroundColor(Color.TRANSPARENT);

					layoutParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					layoutParams.setMargins(0, 0, 0, 0);
					viewHolder.labelsContainerView.setLayoutParams(layoutParams);

					viewHolder.leftImage.setVisibility(View.VISIBLE);
					viewHolder.leftImage.setImageResource(R.drawable.settings_support_btn);
                    LollipopAndAboveRippleView.setSelectableBackground(mContext, rowView, false);
				}
				else if (sourceData.title.equalsIgnoreCase(kRateTitle))
				{
					viewHolder.upperTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isDeviceLocaleSupported() ? 15f : 18f);
					viewHolder.upperTitle.setPadding(0, 0, 0, FitnessUtils.dpToPix(4));

					rowView.setBackgroundColor(Color.TRANSPARENT);

					layoutParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					layoutParams.setMargins(0, 0, 0, 0);
					viewHolder.labelsContainerView.setLayoutParams(layoutParams);

					viewHolder.leftImage.setVisibility(View.VISIBLE);
					viewHolder.leftImage.setImageResource(R.drawable.settings_rate_btn);
				}
				else
				{
					// Other bold titles use 19dp when isDeviceLocaleSupported() is false and 16dp
					// when it is true.
					viewHolder.upperTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, !isDeviceLocaleSupported() ? 19 : 16);
				}


			}
			else if (isValidStringAndHasValue(sourceData.subTitle))
			{
				viewHolder.upperTitle.setVisibility(View.VISIBLE);
				Typeface typeface = AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular);
				viewHolder.upperTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isDeviceLocaleSupported() ? 13f : 16f);
				viewHolder.upperTitle.setTypeface(typeface);
				viewHolder.upperTitle.setText(sourceData.subTitle);

				// The arrow image marks rows that open another screen when tapped.
				if (sourceData.subTitle.equalsIgnoreCase(kProfileTitle) || sourceData.subTitle.equalsIgnoreCase(CELL_CHANGE_MUSIC_APP))
				{
					viewHolder.rightImage.setVisibility(View.VISIBLE);
				}
			}
			else if (sourceData.title == null && sourceData.subTitle == null)
			{
				// we are empty space, we'll lose the divider
				viewHolder.divider.setVisibility(View.GONE);
				// A transparent background here, with no divider, makes the row read as blank
				// space between groups.
				rowView.setBackgroundColor(Color.TRANSPARENT);
			}

			// One button label gives a single tappable button, and two or more give a radio
			// segment; null or empty lists show neither.
			if (sourceData.buttonsArray != null && sourceData.buttonsArray.size() > 0)
			{
				if (sourceData.buttonsArray.size() == 1)
				{
					viewHolder.button.setVisibility(View.VISIBLE);
					styleButtonWithSettingsCellData(viewHolder.button, sourceData);
				}
				else
				{
					viewHolder.segment.setVisibility(View.VISIBLE);
					styleSegmentedControl(viewHolder.segment, sourceData, mContext);
				}
			}

			// These checks run after the branches above, so a dark background or isDividerHidden
			// wins over the divider and background chosen there.
			if (sourceData.isDarkBackground)
			{
				rowView.setBackgroundColor(Color.argb(51, 0, 0, 0));
                viewHolder.divider.setVisibility(View.INVISIBLE);
            }

			if (sourceData.isDividerHidden)
			{
                viewHolder.divider.setVisibility(View.INVISIBLE);
            }

			// When a description exists the upper title is forced visible and shows subTitle, so
			// cells with a description are expected to carry their label in subTitle.
			if (isValidStringAndHasValue(sourceData.titleDescription))
			{
				viewHolder.subtitle.setVisibility(View.VISIBLE);
				viewHolder.subtitle.setText(sourceData.titleDescription);
				viewHolder.upperTitle.setVisibility(View.VISIBLE);
				viewHolder.upperTitle.setText(sourceData.subTitle);
			}

			// The segment's alpha follows enabled on every bind, since a recycled row may have
			// shown a disabled cell before.
			if (sourceData.enabled == false)
			{
				viewHolder.segment.setAlpha(0.5f);
			}
			else
			{
				viewHolder.segment.setAlpha(1f);
			}

			// Heights are pixel values from the system display density: 13dp for separators, 44dp
			// for the contact and rate rows and 69dp for all others. At density 2.0, for example,
			// a normal row is 138px tall.
			float cellHeight;

			if (sourceData.title == null && sourceData.subTitle == null)
			{
				cellHeight = Resources.getSystem().getDisplayMetrics().density * 13;
			}
			else if (sourceData.title != null && (sourceData.title.equalsIgnoreCase(kQnCTitle) || sourceData.title.equalsIgnoreCase(kRateTitle)))
			{
				cellHeight = Resources.getSystem().getDisplayMetrics().density * 44;
			}
			else // anything but some divider
			{
				cellHeight = Resources.getSystem().getDisplayMetrics().density * 69;
			}

			// The height is written into the layout params the row was inflated with, so every row
			// size is set on each bind.
			rowView.getLayoutParams().height = (int)cellHeight;

            return rowView;
		}

        void styleButtonWithSettingsCellData(TextView button, final SettingsCellData cellData)
		{
			// Single-button cells show the first and only label in buttonsArray.
			button.setText(cellData.buttonsArray.get(0));

			// The tapped cell is found from its text, with subTitle taking priority over title
			// when both are set. Only the level and restore cells act; any other single button
			// does nothing.
			button.setOnClickListener(v -> {

				String cellTitle = "";

                if (isValidStringAndHasValue(cellData.title))
                {
                    cellTitle = cellData.title;
                }

                if (isValidStringAndHasValue(cellData.subTitle))
                {
                    cellTitle = cellData.subTitle;
                }

                if (cellTitle.equalsIgnoreCase(kCurrentLevelTitle))
				{
					Intent levelsSelectActivity = new Intent(mContext, LevelsSelectionActivity.class);
					mContext.startActivity(levelsSelectActivity);
				}
                if (cellTitle.equalsIgnoreCase(kRestore))
                {
                	onRestoreClick();
                }
            });

			// A disabled button is also drawn at half alpha, matching the dimmed segments.
			button.setEnabled(cellData.enabled);

			if (button.isEnabled())
			{
				button.setAlpha(1f);
			}
			else
			{
				button.setAlpha(0.5f);
			}
		}

        void styleSegmentedControl(RadioGroup segment, final SettingsCellData cellData, Context context)
		{
			// The group is rebuilt from scratch on each bind: old radio buttons are removed so a
			// recycled row never shows buttons from another cell.
			segment.setVisibility(View.VISIBLE);
			segment.setBackgroundColor(Color.argb(0, 0, 0, 0));
			segment.setOrientation(LinearLayout.HORIZONTAL);
			segment.removeAllViews();
			// The listener is cleared first because setChecked on a child button below would
			// otherwise fire the previous listener and write a setting while the row is only being
			// drawn.
			segment.setOnCheckedChangeListener(null);

			Integer buttonIndex = 0;
			for (String buttonTitle : cellData.buttonsArray)
			{
				RadioButton button = new RadioButton(context);

				button.setGravity(Gravity.CENTER);
				button.setPadding((int)(10 * (Resources.getSystem().getDisplayMetrics().density)), (int)(4 * (Resources.getSystem().getDisplayMetrics().density)), 0, 0);
				button.setText(buttonTitle);

				button.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
				button.setEnabled(cellData.enabled);

				button.setTextColor(Color.rgb(255, 255, 255));
				button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rb_settings, 0, 0);
				button.setCompoundDrawablePadding((int)(2 * (Resources.getSystem().getDisplayMetrics().density)));
				button.setButtonDrawable(android.R.color.transparent);
				// Each button's tag is its position in buttonsArray; the listener reads this tag
				// rather than the generated view id to know which choice was made.
				button.setTag(buttonIndex);
				segment.addView(button);

				button.setWidth((int)(54 * (Resources.getSystem().getDisplayMetrics().density)));

				// Only the button whose position equals selectedButton starts checked; a stored
				// value outside the range leaves none checked.
				if (buttonIndex == cellData.selectedButton)
				{
					button.setChecked(true);
				}
				buttonIndex++;
			}

			// The listener is attached after the initial check, so only real user changes reach
			// it.
			segment.setOnCheckedChangeListener((group, checkedId) -> {
                // The checked view is found by id within the group and its tag gives the chosen
                // index; the cell is then matched by its subTitle, or its title when subTitle is
                // empty.
                Integer buttonTag = (Integer)group.findViewById(checkedId).getTag();

                DataManager dataManager = DataManager.sharedInstance();
                AppSettings settings = dataManager.appSettings;

				String cellTitle = null;

				if (isValidStringAndHasValue(cellData.title))
				{
					cellTitle = cellData.title;
				}

				if (isValidStringAndHasValue(cellData.subTitle))
				{
					cellTitle = cellData.subTitle;
				}

				// Sound on or off is kept both in appSettings and in the separate pref_is_sound_on
				// preference, and a sample is played or stopped to match the new state.
				if (cellTitle.equalsIgnoreCase(kSoundsTitle))
				{
					// Button 0 means on, so tag 0 enables sound and any other tag disables it.
					boolean isFirstButton = (buttonTag == 0);
					settings.isSoundEnabled = isFirstButton;

					if (isFirstButton)
					{
						// the sound on
						SoundManager.sharedInstance().playSample();
						FitnessUtils.writeToPreference("pref_is_sound_on", true);
					}
					else
					{
						// the sound off
						SoundManager.sharedInstance().stopSample();
						FitnessUtils.writeToPreference("pref_is_sound_on", false);
					}

					dataManager.saveSettingsToArchive();
				}
                else if (cellTitle.equalsIgnoreCase(kCoachingInstructionsTitle))
				{
					// Tags 0, 1 and 2 map to Bip, Voice and VoicePlusBip, and the enum ordinal is
					// stored, so getDingVoiceBothSelectedIndex can map it back to the same button.
					FitnessConsts.SoundType type = null;
					if (buttonTag == 0)
					{
						type = FitnessConsts.SoundType.SoundTypeBip;
					}
					else if(buttonTag == 1)
					{
						type = FitnessConsts.SoundType.SoundTypeVoice;
					}
					else if(buttonTag == 2)
					{
						type = FitnessConsts.SoundType.SoundTypeVoicePlusBip;
					}

					// A sample is played after saving so the user hears the newly chosen
					// instruction style.
					settings.coachingSoundType = type.ordinal();
					dataManager.saveSettingsToArchive();
					SoundManager.sharedInstance().playSample();
				}
                else if (cellTitle.equalsIgnoreCase(kCoachingVoiceTitle))
				{
					FitnessConsts.CoachGenderType gender = null;
					if (buttonTag == 0)
					{
						gender = FitnessConsts.CoachGenderType.CoachGenderTypeFemale;
					}
					else if (buttonTag == 1)
					{
						gender = FitnessConsts.CoachGenderType.CoachGenderTypeMale;
					}

					settings.coachGenderType = gender.ordinal();
					dataManager.saveSettingsToArchive();
					SoundManager.sharedInstance().playSample();
				}
                else if (cellTitle.equalsIgnoreCase(kCoachingHalfWay))
                {
                	// Turning the halfway cue on plays the halfway sound once as a preview before
                	// the setting is saved.
                	if (buttonTag == 0)
					{
						SoundManager.sharedInstance().playSoundWithWorkout(null, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeHalfway);
					}
                    settings.isHalfwaySoundEnabled = (buttonTag == 0);
					dataManager.saveSettingsToArchive();
                }
                else if (cellTitle.equalsIgnoreCase(kCoachingMotivationCalls))
				{
					if (buttonTag == 0)
					{
						SoundManager.sharedInstance().playMotivationalSoundSample();
					}
					settings.isMotivationalSoundsEnabled = (buttonTag == 0);
					dataManager.saveSettingsToArchive();
				}
                else if (cellTitle.equalsIgnoreCase(kDistanceUnitTitle))
                {
	                // Any button other than 0 (miles) stores metric, so the km button at index 1
	                // sets true.
	                settings.isDistanceUnitMetric = (buttonTag != 0);
	                dataManager.saveSettingsToArchive();
                }

                // Rebuilding after each change refreshes the enabled state of dependent cells;
                // turning sound off, for example, disables the instructions, halfway and voice
                // cells.
                notifyDataSetChanged();
            });
		}
    }

    //endregion AdapterImplimentation
}
