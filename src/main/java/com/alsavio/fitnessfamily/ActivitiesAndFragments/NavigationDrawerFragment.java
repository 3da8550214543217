/*
 * Drives the app's side navigation drawer: a six-row list plus separate settings and community
 * buttons, where picking an entry swaps the content fragment in R.id.container, notifies
 * registered callbacks and the single navigate listener, and closes the drawer after a short
 * delay. The host activity must call setUp with its DrawerLayout and toggle; before that,
 * selection still swaps content but the closing step is skipped. mCurrentSelectedPosition is the
 * shared selection state, saved across recreation and re-applied to the list check mark. refresh
 * updates the progress bar and starts a background task whose result becomes the wins row suffix,
 * while navigateWithoutClickTo can queue a selection that doManualNavigation performs later.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MoreAppsBadge;
import com.nortedex.configurationfetcher.ConfigurationFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import moreapps.clearskyapps.com.moreapps.MoreAppsFragment;

/**
 * Fragment used for managing interactions for and presentation of a
 * navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener
{
	
	// Navigation drawer positions map
	public static final int MAIN_SCREEN_LIST_POSITION = 0;
	/**
	 * Positions 0 to 5 match the order of the adapter's title array; positions 6 to 8 have no list
	 * row, and settings is reached only through its own button in onClick.
	 */
	public static final int WINS_SCREEN_LIST_POSITION = 1;
	public static final int HISTORY_SCREEN_LIST_POSITION = 2;
	public static final int HELP_INFO_SCREEN_LIST_POSITION = 3;
	public static final int TRAINING_PLANS_SCREEN_LIST_POSITION = 4;
	public static final int MORE_APPS_SCREEN_LIST_POSITION = 5;
	public static final int FACEBOOK_APP_LIST_POSITION = 6;
	public static final int SETTINGS_SCREEN_LIST_POSITION = 7;
	public static final int PROFILE_SCREEN_LIST_POSITION = 8;
	
	
	
	/**
     * Remember the position of the selected item.
     */
    public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Registered drawer selection callbacks.
     */
    private ArrayList<NavigationDrawerCallbacks> mCallbacks;
    /**
     * Created in onCreate before the first selectItem call, because selectItem posts its delayed
     * drawer close to this handler.
     */
    private Handler mHandler;
    private OnDrawerNavigateListener mOnDrawerNavigateListener;
    
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both drawer references stay null until setUp runs, so every use is null-checked or guarded
     * by isDrawerOpen.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Starts at the main screen on a fresh launch and is restored from the saved state bundle
     * after recreation; the help row is never stored here.
     */
    private int mCurrentSelectedPosition = 0;
    
    // Drawer accessories views
    private ProgressBar mProgressBar;
    private NavigationDrawerArrayListAdapter mAdapter;
    
    /**
     * Appended to the wins row title by getRowTitle; empty until the first FetcherWinsCount result
     * arrives.
     */
    private String winsCount = "";
    /**
     * Holds a row queued by navigateWithoutClickTo until doManualNavigation runs; -1 means nothing
     * is pending.
     */
    private int programmaticallyNavigationPosition;

    public NavigationDrawerFragment()
    {
    }
    
    public void setWinsCount(String winsCount) 
    {
		this.winsCount = winsCount;
	}

    public void setOnDrawerNavigateListener(OnDrawerNavigateListener onDrawerNavigateListener)
    {
		mOnDrawerNavigateListener = onDrawerNavigateListener;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	// The handler and adapter must exist before the selectItem call below, which posts to the
    	// handler.
    	mHandler = new Handler();
    	mAdapter = new NavigationDrawerArrayListAdapter(getActivity(), this);
    	
        if (savedInstanceState != null) 
        {
        	mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // Any pending programmatic navigation is cleared on every creation, including after
        // rotation.
        programmaticallyNavigationPosition = -1;
        Log.i("savedInstanceState == null ? " + (savedInstanceState == null));
        // update the position in the navigation drawer here before first onCreateView
        if (savedInstanceState == null) // Do not display after rotation
		{
        	// Runs only on a fresh start so that recreation keeps the content fragment the
        	// fragment manager restores instead of committing a new one.
        	selectItem(mCurrentSelectedPosition);
		}
	}
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
    {
		super.onActivityCreated(savedInstanceState);

		// Without this, onCreateOptionsMenu below would never be called for this fragment.
		setHasOptionsMenu(true);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rootView.setBackground(AppearanceManager.sharedInstance().getSideMenuBGImage());

		// Attach listener to Graphic Elements
        rootView.findViewById(R.id.drawer_item_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.drawer_item_settings).setOnClickListener(this);  
        LollipopAndAboveRippleView.on(rootView.findViewById(R.id.drawer_item_facebook)).create();
        LollipopAndAboveRippleView.on(rootView.findViewById(R.id.drawer_item_settings)).create();
        

        mProgressBar = rootView.findViewById(R.id.pb_drawer_progress_bar);
        mDrawerListView = rootView.findViewById(R.id.lv_navigation_drawer_list);
        mDrawerListView.setOnItemClickListener
        (
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {                		
            		// The training plans row is a web view, so when offline an alert is shown and
            		// the check mark goes back to the previously selected row instead of
            		// navigating.
            		if ( position == TRAINING_PLANS_SCREEN_LIST_POSITION && !FitnessUtils.isNetworkAvailable())
                	{
            			FitnessUtils.showNoInternetAlert(getActivity());
            			mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
                		return;
                	}
                	selectItem(position);                     
                        
                }
            }
        );

        mDrawerListView.setAdapter(mAdapter);
        // Re-applies the saved selection so the highlighted row survives rotation.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        
        return rootView;
    }

    public boolean isDrawerOpen()
    {
        // Returns false before setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactive state.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, ActionBarDrawerToggle drawerToggle)
    {
    	mDrawerToggle = drawerToggle;
    	
        // The container view is looked up in the activity, so setUp must run after the activity's
        // layout is set; this view is what the drawer opens, closes and tests.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        
		// syncState is posted to the drawer's message queue so it runs after setUp returns, when
		// the drawer layout is attached and its open state is settled.
		mDrawerLayout.post(new Runnable() {
			
			@Override
			public void run() 
			{
				mDrawerToggle.syncState();
            }
		});
		mDrawerLayout.setDrawerListener(drawerToggle);
		// Initializes the progress bar from the data manager; mProgressBar is assigned in
		// onCreateView, so setUp is expected after the view exists.
		reloadProgressBar(DataManager.sharedInstance().appSettings.currentLevelID.intValue());
    }

    private void selectItem(int position)
    {
    	// The help row opens an external screen rather than a fragment, so it does not replace the
    	// remembered selection; commitFragmentByPosition later restores the check mark to that
    	// remembered row.
    	if (position != HELP_INFO_SCREEN_LIST_POSITION)
		{
			mCurrentSelectedPosition = position;
		}

        // An overload that takes the position; it is unrelated to Object.notifyAll() and only
        // loops over the registered callbacks.
        notifyAll(position);
        
        if (mDrawerListView != null)
        {
            mDrawerListView.setItemChecked(position, true);
        }
        
        commitFragmentByPosition(position);
        
        
        if (mOnDrawerNavigateListener != null) 
        {
        	mOnDrawerNavigateListener.drawerItemSelected(position);
        }
        
        // Closing is delayed 350 ms, after the fragment transaction and listeners have run; it is
        // skipped if setUp has not yet provided the drawer.
        mHandler.postDelayed(new Runnable() 
		{
			
			@Override
			public void run()
			{
				if (mDrawerLayout != null)
		        {
					mDrawerLayout.closeDrawer(mFragmentContainerView);
					
		        }
			}
		}, 350);
        
    }

	private void commitFragmentByPosition(int position) 
	{
		// The first call only tests whether the position has a fragment; a second fresh instance
		// is the one committed, tagged with the position as a string, for example "2" for history.
		if (getFragmentInstanceForSelection(position) != null )
        {
        	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, getFragmentInstanceForSelection(position),String.valueOf(position)).commit();
        }
        else if(position == HELP_INFO_SCREEN_LIST_POSITION)
        {
           // The help screen is launched instead of a fragment, and after 500 ms the list check
           // mark returns to the last remembered row, since selectItem had checked the help row.
           UserVoiceUtils.launchUserVoice(getActivity());
           mHandler.postDelayed(new Runnable() 
   		   {
			
   			@Override
   			public void run() 
   			{
   				if (mDrawerListView != null)
   		        {
   		            mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
   		        }
   				
   			}
   		}, 500);

        }
	}

    /**
     * The list is created lazily; a callback already present by equals is not added again, so each
     * is notified once per selection.
     */
    public void addDrawerCallback(NavigationDrawerCallbacks drawerCallback)
    {
    	if (mCallbacks == null) 
    	{
    		mCallbacks = new ArrayList<NavigationDrawerCallbacks>();
		}
    	
    	if (!mCallbacks.contains(drawerCallback)) 
    	{
    		mCallbacks.add(drawerCallback);
		}
    	
    }
    
    public void removeDrawerCallback(NavigationDrawerCallbacks drawerCallback)
    {
    	// Nothing is registered yet, so there is nothing to remove.
    	if (mCallbacks == null) 
    	{
    		return;
		}
    	
    	mCallbacks.remove(drawerCallback);
    }
    
    private void notifyAll(int position)
    {
    	if (mCallbacks == null) 
    	{
			return;
		}
    	
    	for (NavigationDrawerCallbacks drawerCallback : mCallbacks)
    	{
    		drawerCallback.onNavigationDrawerItemSelected(position);
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the remembered selection, which onCreate reads back; the help position is never
        // saved because selectItem does not store it.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Global actions appear only while the drawer is open; with the drawer closed the menu is
        // left to other fragments.
        if (mDrawerLayout != null && isDrawerOpen()) 
        {
            // The drawer is open; show the global app actions in the action bar.
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Let the drawerToggle check if the item pressed is the drawer toggle button
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
	private void showGlobalContextActionBar() 
    {

    }

    /** 
     * Notifies the inner adapter that its data set changed.
     */
    public void notifyListDataSetChanged() 
    {
    	// Called after winsCount changes so getView rebuilds the wins row title.
    	mAdapter.notifyDataSetChanged();
	}

    /**
     * Returns a new fragment for the given drawer position, or null when the position has no fragment.
     */
    private Fragment getFragmentInstanceForSelection(int position)
    {
    	// Help, community and profile positions return null, which makes commitFragmentByPosition
    	// either launch help or do nothing.
    	switch (position)
    	{
    		case MAIN_SCREEN_LIST_POSITION:
    			return new MainFragment();
    		case WINS_SCREEN_LIST_POSITION:
    			return new BadgesFragment();
    		case HISTORY_SCREEN_LIST_POSITION:
    			return new HistoryFragment();
    		case TRAINING_PLANS_SCREEN_LIST_POSITION:
    			return WebViewFragment.newInstance(WebViewFragment.WEBVIEW_TYPE_TRAINING_PLANS);
    		case MORE_APPS_SCREEN_LIST_POSITION:
    			return new MoreAppsFragment();
    		case SETTINGS_SCREEN_LIST_POSITION:
    			return new SettingsFragment();
    		default:
    			return null;
    	}
    }

    /**
     * Callbacks interface notified when an item in the navigation drawer is selected.
     */
    public static interface NavigationDrawerCallbacks 
    {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
    
    
    /**
     * Supplies the six drawer rows; the titles array index equals the position constants, which
     * getPositionByName and the icon lookup depend on.
     */
    private class NavigationDrawerArrayListAdapter extends BaseAdapter
    {
    	private Fragment mContent;
    	private Context mContext;
    	private String[] mList;

    	public NavigationDrawerArrayListAdapter(Context context, Fragment content) 
    	{
    		this.mContext = context;
    		this.mContent = content;
    		// Titles are read from the fragment's string resources in position order 0 to 5.
    		mList = new String[]
					{
    					this.mContent.getString(R.string.navigation_drawer_main_screen_title),
    					this.mContent.getString(R.string.title_wins),
    					this.mContent.getString(R.string.title_history),
    					this.mContent.getString(R.string.title_help_and_info),
    					this.mContent.getString(R.string.title_training_plans),
    					this.mContent.getString(R.string.title_more_apps),
					};
		}
    	
		@Override
		public int getCount() 
    	{
			return mList.length;
		}

		@Override
		public Object getItem(int position) 
		{
			return mList[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			ViewHolder holder;
			
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back instead of searching again.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.row_drawer_table, parent, false);
				holder.icon = convertView.findViewById(R.id.im_rowDrawerTable_Icon);
				holder.text = convertView.findViewById(R.id.tv_rowDrawerTable_text);	
				holder.badge = convertView.findViewById(R.id.rowDrawerTable_badge);				
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Hide badge by default
			holder.badge.setVisibility(View.GONE);
			holder.text.setText(getRowTitle(mList[position], position));			
		
			
							
			// The main row always uses "home"; other rows read nav_drawer_icons at position minus
			// one, so array element 0 belongs to the wins row at position 1.
			String currentImageName = (position == MAIN_SCREEN_LIST_POSITION) ? "home" :FitnessUtils.getStringArrayFromResForName("nav_drawer_icons")[position-1]; 

			
			// Any " FREE" suffix is removed from the icon name before it is turned into a drawable
			// name.
			holder.icon.setImageResource(getDrawableResourceByName(currentImageName.replace(" FREE", "")));							
		
			if(position == MORE_APPS_SCREEN_LIST_POSITION)
			{
				// The adapter context is cast to MainActivity, so this row requires that activity
				// as host.
				boolean isHidden = ((MainActivity)mContext).shouldBadgeBeHidden();
				
				if(!isHidden)
				{
					// The badge is shown only when not hidden and the counter is above zero.
					int badgeCounter = ((MainActivity)mContext).getBadgeCounter();
						// Get the amount of available apps and set the counter
						if(badgeCounter > 0)
						{
							holder.badge.setVisibility(View.VISIBLE);
							holder.badge.setCounter(badgeCounter);
						}
						
						
				}
			}			
			
			return convertView;
		}

		private int getDrawableResourceByName(String currentImageName) 
		{
			// Builds the drawable name by lowercasing and removing spaces, for example "Training
			// Plans" becomes "menu_trainingplans_icon".
			String correctImageName = String.format("%s%s%s", "menu_",  currentImageName.toLowerCase().replace(" ", ""), "_icon");
			String packageName = mContext.getPackageName();
			// getIdentifier returns 0 when no drawable with that name exists in the package.
			int resId = mContext.getResources().getIdentifier(correctImageName, "drawable", packageName);
			
			return resId;
			
		}

		private String getRowTitle(String rowTitle, int possition)
		{
			String title = rowTitle;
			
			// Only the wins row gets the suffix, for example "Wins" plus " - 5/9" gives "Wins -
			// 5/9".
			if (possition == WINS_SCREEN_LIST_POSITION) 
			{
				title += winsCount; 
			}
			return title;
		}
		
		/**
		 * Matches titles case-insensitively and returns the first matching index, or -1 when none
		 * matches, which isPositionInRange then rejects.
		 */
		public int getPositionByName(String name)
		{
			int possition = -1;
			
			for (int i = 0; i < mList.length; i++) 
			{
				if (name.equalsIgnoreCase(mList[i]))
				{
					possition = i;
					break;
				}
			}
			
			return possition;
		}

	}
    
    /**
     * Loads the wins list off the main thread; onPostExecute runs on the UI thread, where it
     * updates winsCount and redraws the list.
     */
    private class FetcherWinsCount extends AsyncTask<String, Void, ArrayList<HistoryData>>
	{
		String bundleId;
		
		public FetcherWinsCount(String bundleId)
		{
			this.bundleId = bundleId;
		}
		
		@Override
		protected ArrayList<HistoryData> doInBackground(String... params)
		{
			return DataManager.sharedInstance().getWinsArray();
		}
		@Override
		protected void onPostExecute(ArrayList<HistoryData> result) 
		{
			super.onPostExecute(result);
			
			setWinsCount(getWinsCount(result));
			notifyListDataSetChanged();
		}
	}


	/**
	 * Holds one row's badge, icon and title views, stored as the row view's tag by getView.
	 */
	public static class ViewHolder
	{
		MoreAppsBadge badge;
		ImageView icon;
		TextView text;
	}
	@Override
	public void onClick(View v)
	{		
		// These two buttons sit outside the list, so they are handled here rather than by the
		// list's item listener.
		switch (v.getId()) 
		{
			case R.id.drawer_item_facebook:
				joinFitnessCommunity();
			break;
			
			case R.id.drawer_item_settings:
				selectItem(SETTINGS_SCREEN_LIST_POSITION);
			break;
		}
	}

	private void joinFitnessCommunity() 
	{
		// Nothing is launched while offline; the shared no-internet alert is shown instead.
		if (!FitnessUtils.isNetworkAvailable()) 
		{
			FitnessUtils.showNoInternetAlert(getActivity());
			return;
		}
		Intent facebookIntent = null;
		String uri = "";
		boolean isNativeUri = false;
		try 
		{
			// getPackageInfo throws when the app is not installed, which sends control to the
			// catch block and the web address.
			int versionCode = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // Installed versions at or above this code get the facewebmodal form; older ones get
            // the page form.
            if (versionCode >= 3002850) 
            {
                //open the native new facebook app
            	uri = getUriForJoinFBCommunity(true, true);
			}
            else 
            {   
                //open old facebook app
            	uri = getUriForJoinFBCommunity(false, true);
			}
			facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			isNativeUri = true;
		} 
		catch (Exception e)
		{
			// Not installed, so the https page address is used and flagged as non-native.
			facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUriForJoinFBCommunity(false, false)));
			isNativeUri = false;
		}

       try
       {
    	   startActivity(facebookIntent);
       } 
       catch (Exception e)
       {
    	   // If the web address itself fails a toast is shown; if a native URI failed, the web
    	   // address is tried next.
    	   if (!isNativeUri)
           {
         	  Toast.makeText(getActivity(), "Can't open Facebook app", Toast.LENGTH_LONG).show();
           } else 
           {
        	   facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUriForJoinFBCommunity(false, false)));
        	   startActivity(facebookIntent);
           }
       }
       
	}
	
	/**
	 * needKatana chooses between the two app URI forms, and isNativeAppUri false always produces
	 * the https address built from the configured page suffix.
	 */
	private String getUriForJoinFBCommunity(boolean needKatana, boolean isNativeAppUri)
	{
		String uri = "";
		if (isNativeAppUri) 
        {
    		String fbID = ConfigurationFetcher.getInstance().getFacebookAppPageData().getAppID();
            if (needKatana) 
            {
            	uri = "fb://facewebmodal/f?href=" + fbID;
            }
            else
            {
            	uri = "fb://page/123456789012345";
            }
		}
        else
        {
        	uri = "https://www.facebook.com/" + ConfigurationFetcher.getInstance().getFacebookAppPageData().getWebPageSuffix();
        }
		return uri;
	}

	public void refresh(int currentLevelID) 
	{
		reloadProgressBar(currentLevelID);
		// Each refresh starts a new background task; the wins suffix updates when it completes.
		new FetcherWinsCount(FitnessConsts.BUNDLE_ID).execute();		
	}

	private void reloadProgressBar(int currentLevelID) 
	{
		// The progress value comes from DataManager.reloadProgress, independent of the level id
		// passed in.
		mProgressBar.setProgress(DataManager.sharedInstance().reloadProgress());
	}

	private boolean isPositionInRange(int position) 
	{
		// True only for indexes of existing list rows, 0 to 5, so -1 from a failed title lookup is
		// rejected.
		return mAdapter.getCount() > position && position >= 0 ? true : false;
	}
	
	/**
	 * To Open any item of the navigation drawer from another fragments without clicking it
	 * @param fragmentTitle - This should be one of the titles from strings xml 
	 * which also set in NavigationDrawerArrayListAdapter mList
	 */
	public void navigateWithoutClickTo(String fragmentTitle) 
	{
		// Defaults to waiting, so the drawer is locked open until doManualNavigation is called.
		navigateWithoutClickTo(fragmentTitle, true);
	}
	
	/**
	 * To Open any item of the navigation drawer from another fragments without clicking it
	 * @param fragmentTitle - This should be one of the titles from strings xml 
	 * which also set in NavigationDrawerArrayListAdapter mList
	 */
	public void navigateWithoutClickTo(String fragmentTitle, boolean shouldWaitUntilUserUsesTheDrawer) 
	{
		int itemPossition = mAdapter.getPositionByName(fragmentTitle);
		
		// An unknown title yields -1 and the call does nothing.
		if (isPositionInRange(itemPossition)) 
		{
			if (shouldWaitUntilUserUsesTheDrawer) 
			{
				
				// Waiting mode only records the target and locks the left drawer open; nothing is
				// selected until doManualNavigation runs.
				programmaticallyNavigationPosition = itemPossition;
				/* Lock the left drawer open until doManualNavigation is called */
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.LEFT);
			}
			else
			{
				selectItem(itemPossition);
			}
		}
	}

	void doManualNavigation() 
	{
		// Runs only when a target is pending, then clears it so repeated calls do nothing.
		if (programmaticallyNavigationPosition != -1) 
		{
					selectItem(programmaticallyNavigationPosition);	
					programmaticallyNavigationPosition = -1;	
					mDrawerLayout.setOnTouchListener(null);
					// Unlocking after the selection lets the delayed close posted by selectItem
					// shut the drawer.
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			
		}
	}
	
	public int getCurrentSelectedPosition() 
	{
		return mCurrentSelectedPosition;
	}
	
	private String getWinsCount(ArrayList<HistoryData> historyArray) 
	{
		// Counts wins as history entries over badges still obtainable, where a level index counts
		// when it is at or above the current level value or at or above the level of any history
		// entry below it.
		Number currentLevelID =  DataManager.sharedInstance().appSettings.currentLevelID;		
		int totalNumberOfBadges = 0;
		int levelsCount = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size();
		ArrayList<Number> numberOfBadgesArray = new ArrayList<Number>();
		Map<Integer,Number> numberOfWinsToBeFoundMap = new HashMap<Integer, Number>();

		for(int i = 0; i < levelsCount; ++i)
		{
			LevelData levelData = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(i);
			numberOfBadgesArray.add(DataManager.sharedInstance().getNumberOfBadgesInLevel(levelData.levelID.intValue()));
			// Seeds the map with badge counts for level indexes at or above the current level
			// value.
			if(i >= currentLevelID.intValue())
				numberOfWinsToBeFoundMap.put(i, numberOfBadgesArray.get(i));
		}
		
		for (HistoryData historyData : historyArray)
		{
			Number workoutLevelID = historyData.workOutInfo.workoutLevelID;
			if(workoutLevelID.intValue() < currentLevelID.intValue())
			{
				// A past workout at a lower level adds that level and every later one; map keys
				// make each level count once, so duplicates are harmless.
				for(int i = workoutLevelID.intValue(); i < levelsCount; ++i)
				{	
					numberOfWinsToBeFoundMap.put(i, numberOfBadgesArray.get(i));
				}
			}
		}
		Set<Integer> set = numberOfWinsToBeFoundMap.keySet();
		for (Integer key : set) 
		{
			totalNumberOfBadges += numberOfWinsToBeFoundMap.get(key).intValue();
		}
			
		// Example: three levels with 2, 3 and 4 badges and current level 1 seed indexes 1 and 2; a
		// history entry at level 0 adds index 0, giving 9, and five entries yield " - 5/9".
		return String.format(" - %s/%s",historyArray.size(), totalNumberOfBadges);
	}
	
	/**
	 * Single listener told the selected position after the content swap; setting a new one
	 * replaces the old.
	 */
	public interface OnDrawerNavigateListener 
	{
		public void drawerItemSelected(int position);
	}
}
