/*
 * Shows one team's screen: a header with the team name and an optional logo, a two-page pager with
 * a matches page and a scorers page, and banner and interstitial ads. onCreate reads the team ID
 * from the intent extras, builds the request URLs into static fields, sets up the pager and tabs,
 * then calls loadJSONData. loadJSONData hands four URL and tag pairs to a JSONThread and shows a
 * progress dialog if no response has been flagged within 500 ms. The page fragments read their
 * rows from static arrays on Common, and populateFragmentsWithLoadedData rebuilds the pages so
 * they bind again. Page changes, the back button and the matches sub-tabs all go through
 * showFullScreenAdView, which shows an interstitial every ClicksCounter.adClicks calls.
 */
package com.tallarix.livefootballresults;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TeamActivity extends FragmentActivity implements AdTimerInterstitialListener {

	private static final String SCORERS_FRAGMENT_TAG = "Scorers_TEAM";
	private static final String MATCHES_FRAGMENT_TAG = "Matches";
	private ProgressDialog progress;
	/**
	 * Set false at the start of each load; the 500 ms check in loadJSONData shows the progress
	 * dialog only while this is still false.
	 */
	private boolean receivedServerResponse;
    /**
     * The four link fields are static and each onCreate overwrites them, so they hold the URLs of
     * the most recently created team screen.
     */
    static private String TEAM_SCORERS_LINK;
    static private String ALL_MATCHES_LINK;
    static private String HOME_MATCHES_LINK;
    static private String AWAY_MATCHES_LINK;
	ActionBar.Tab tab;
	Fragment unselectedFragment = null;
	int lastSelectedTab = -1;
	private static final int NUMBER_OF_TABS = 2;
	boolean firstStart = false;

	String teamID;

    AdView mAdView;
    /**
     * Read from the intent extras; Bundle.getInt gives 0 when the extra is absent.
     */
    int requestCode;

    LinearLayout adContainer;
    InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to views inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_team);


		// The launching intent must carry extras, because teamID and teamName are read from them
		// without a null check.
		Bundle b = getIntent().getExtras();
		teamID = b.getString("teamID");


        // All three matches URLs share one base: the team ID alone for all matches, "/1" appended
        // for home and "/2" for away. For example, team ID 42 gives base+42, base+42/1 and
        // base+42/2.
        ALL_MATCHES_LINK = Common.teamMatchesLink + teamID;
        HOME_MATCHES_LINK = Common.teamMatchesLink + teamID + "/1";
        AWAY_MATCHES_LINK = Common.teamMatchesLink + teamID + "/2";
        TEAM_SCORERS_LINK = Common.scorersLink + teamID;

        requestCode = b.getInt("requestCode");

		 mPager = (ViewPager) findViewById(R.id.team_pager);

			// Position 0 is the matches fragment and position 1 the scorers fragment.
			mPagerAdapter = new TeamScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every page change counts as one click toward the interstitial interval.
                showFullScreenAdView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.team_tab_layout);
        tabLayout.setupWithViewPager(mPager);




		TextView teamNameTextField = (TextView) findViewById(R.id.teamName);

		teamNameTextField.setText(b.getString("teamName"));

		ImageView logoImage = (ImageView) findViewById(R.id.teamLogo);

		// The logo file name is cached per league in shared preferences under "kit" + teamID +
		// "_h". When the name is empty or logos are off, the image keeps its layout visibility;
		// when the file is not saved locally, the image is made invisible but keeps its space.
		if(Common.showLogos) {

			SharedPreferences sp = getSharedPreferences("liveFootballResults" + Common.league, Context.MODE_PRIVATE);

			String logoImageName = sp.getString("kit" + teamID + "_h", "");

			if (logoImageName.length() > 0) {
				if (LoadImage.isImageSavedLocally(logoImageName, this)) {

					logoImage.setVisibility(View.VISIBLE);

					Bitmap logoBitmap = LoadImage.loadFromLocalDirectoryForName(logoImageName, this);

					logoImage.setImageBitmap(logoBitmap);


				} else {

					logoImage.setVisibility(View.INVISIBLE);

				}

			}

		}
		
		Button backButton = (Button) findViewById(R.id.teamBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
					// The click is counted, and a due interstitial is shown, before the screen
					// closes.
					showFullScreenAdView();

					finish();
		        }
		    });


		loadJSONData();


		adContainer = (LinearLayout) findViewById(R.id.adView_team);

		// The banner is created in code and added to the adView_team container; the container
		// itself is hidden below for pro builds or when no banner ID is set.
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Opening the banner reports click type 1 and lets ClicksCounter check the click;
                // the interstitial reports type 2 when it leaves the app.
                Common.getInstance(TeamActivity.this.getApplicationContext()).sendClickToServer(1);
                ClicksCounter.getSharedInstance().isAbusiveClick(getApplicationContext());

            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");

                // After the banner closes, Common decides again whether the container is shown.
                Common.getInstance(TeamActivity.this.getApplicationContext()).setupBannerVisibility(adContainer);
            }
        };

		mAdView.setAdListener(adListener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
		adContainer.addView(mAdView, lp);
		mAdView.setVisibility(View.VISIBLE);

        // The interstitial is created only inside this branch, so mInterstitialAd stays null for
        // pro builds or when there is no banner ID; every later use checks for null.
        if(!Common.proVersion){

            if(Common.bannerID != null && Common.bannerID.length() > 0) {


                AdRequest.Builder builder = new AdRequest.Builder();
                if (Common.isDebug) {

                    builder.addTestDevice("1DA8B7D89ADDD4C76E0E6BDAC9A461AF");
                    builder.addTestDevice("CA635963D9F48DB2BC66F07D9AE2E7EB");

                }
                AdRequest adRequest = builder.build();

                mAdView.setAdUnitId(Common.bannerID);
                mAdView.loadAd(adRequest);

                // The interstitial uses its own unit ID, and its first load is requested right
                // after its listener is attached.
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(Common.interstitialID);

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        AdTimer.getAdTimerInstance().startAdTimer();
                    }

                    @Override
                    public void onAdOpened() {
                        AdTimer.getAdTimerInstance().stopAdTimer();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Common.getInstance(TeamActivity.this.getApplicationContext()).sendClickToServer(2);

                    }
                });
                requestNewInterstitial();
            }
            else{
                adContainer.setVisibility(View.GONE);
            }
        }
        else{
            adContainer.setVisibility(View.GONE);
        }
	}
	/**
	 * Builds a fresh request, marked for test devices in debug builds, and loads it into
	 * mInterstitialAd; callers must make sure mInterstitialAd is not null.
	 */
	private void requestNewInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (Common.isDebug) {

            builder.addTestDevice("1DA8B7D89ADDD4C76E0E6BDAC9A461AF");
            builder.addTestDevice("CA635963D9F48DB2BC66F07D9AE2E7EB");

        }
        AdRequest adRequest = builder.build();

		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * Removing the adapter and setting it again makes the pager destroy and re-create its pages,
	 * so the page fragments start again and rebind from the arrays on Common. The adapter is
	 * created here only if onCreate has not already done it.
	 */
	public void populateFragmentsWithLoadedData(){
		if(mPagerAdapter == null){

			mPagerAdapter = new TeamScreenSlidePagerAdapter(getSupportFragmentManager());

		}

		if(mPager != null) {

			mPager.setAdapter(null);
			mPager.setAdapter(mPagerAdapter);
		}

	}
    @Override
    public void onPause() {

        if (mAdView != null) {
            mAdView.pause();
        }

        // Clearing the listener while paused keeps AdTimer from calling
        // showFullScreenAdViewByTimer on a screen that is not in front; onResume registers it
        // again.
        AdTimer.getAdTimerInstance().setNotificationListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        AdTimer.getAdTimerInstance().setNotificationListener(this);

        if (mAdView != null) {
            mAdView.resume();
        }

        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.adView_team);
        // Common sets the container's visibility again on every resume, which may differ from what
        // onCreate chose.
        Common.getInstance(this.getApplicationContext()).setupBannerVisibility(bannerLayout);
    }
    
    @Override
    public void onDestroy() {

        // The dialog is dismissed here so it does not outlive the activity's window.
        if (progress != null) {
            progress.dismiss();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    
	private void setupTabs(Bundle savedInstanceState){
		
		// Uses the framework action bar: the title comes from the given bundle's teamName, the up
		// arrow is shown and the screen is locked to portrait.
		final ActionBar actionBar = getActionBar();

		actionBar.setTitle(savedInstanceState.getString("teamName"));
		actionBar.setDisplayHomeAsUpEnabled(true);

        TeamActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // The up arrow closes the screen like the back button, but without counting an ad click.
	    case android.R.id.home:
	    	
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Builds one request entry per data set, in the order away, home, all, scorers, each pairing a
	 * URL with a target tag, and hands the list to a JSONThread on a new thread.
	 */
	public void loadJSONData(){
		
		List<Map<String, String>> request = new ArrayList<Map<String, String>>();

		addData(TeamActivity.AWAY_MATCHES_LINK, "Matches_AWAY", request);
		addData(TeamActivity.HOME_MATCHES_LINK, "Matches_HOME", request);
		addData(TeamActivity.ALL_MATCHES_LINK, "Matches_ALL", request);
		addData(TeamActivity.TEAM_SCORERS_LINK, SCORERS_FRAGMENT_TAG, request);

		
		// The flag is reset before the check is posted. If it is still false 500 ms later on the
		// main thread, startRefreshing shows the dialog, so a fast response never shows it.
		receivedServerResponse = false;	
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		    	if(!receivedServerResponse()){
		    		startRefreshing();
		    	}
		    }
		}, 500);
		
		new Thread(new JSONThread(this, request)).start();
		
	}
	
	private void addData(String link, String fragmentTag, List<Map<String, String>> request){
		
		// Each entry is a map with exactly two keys, "url" and "fragmentTag".
		Map<String, String> element = new HashMap<String, String>();
		element.put("url", link);
		element.put("fragmentTag", fragmentTag);
		request.add(element);
		
	}
	
	private void showTables(boolean show){
		
		// The lists are looked up in the activity's view tree, so a list whose fragment has no
		// view yet is null and skipped. When hidden, the matches list is removed from the layout
		// while the scorers list keeps its space.
		ListView list = (ListView) findViewById(R.id.teamMatchesTable);
		
		if(list !=null){
			list.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		
		list = (ListView) findViewById(R.id.scorersTableTeam);
		
		if(list !=null){
			list.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
		
	}
	
	public void startRefreshing() {
		
		// The dialog is created once and reused by every later load.
		if(progress == null){
			
			progress = new ProgressDialog(this);
			progress.setTitle("Loading");
			progress.setMessage("Please wait...");
			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
			
		}

		// Showing is skipped while the activity is finishing; the tables are hidden either way.
		if(!this.isFinishing()){
			progress.show();
		}
		
		showTables(false);
	}
	
	public void endRefreshing() {	
		
		// Reverses startRefreshing: the lists are shown again and the dialog is dismissed if it
		// was ever created.
		showTables(true);
		
		if(progress != null){
			progress.dismiss();
		}
		
	}
	
	public boolean receivedServerResponse(){
		return receivedServerResponse;
	}
	
	public void setReceivedServerResponse(boolean value){
		receivedServerResponse = value;
	}
	
	@Override
    public void finish() {
	    super.finish();


    }
    /**
     * getItem runs only for pages the FragmentManager does not already hold; restored pages come
     * back through instantiateItem instead.
     */
    private class TeamScreenSlidePagerAdapter extends FragmentPagerAdapter {

        public TeamScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0 and 1 get an empty title.
            String title = "";


                switch(position){

                    case 0:

                        title = getString(R.string.matches);

                        break;
                    case 1:

                        title = getString(R.string.scorers);

                        break;

                }

            return title;
        }

        @Override
       public androidx.fragment.app.Fragment getItem(int position) {

            androidx.fragment.app.Fragment fragment = null;

                switch(position){

                    case 0:

                        // first tab

                        TeamMatchesFragment matchesFragment = (TeamMatchesFragment) getSupportFragmentManager().findFragmentByTag(
                                MATCHES_FRAGMENT_TAG);
                        // A fragment already found under the tag is emptied and reused; otherwise
                        // a new one is made. A new matches fragment also clears Common's
                        // all-matches array, so the All tab shows nothing until data is stored
                        // there again.
                        if (matchesFragment != null) {

                            matchesFragment.clearTable();
                            fragment = matchesFragment;

                        }
                        else{

                            Common.teamMatchesAllJSONArray = null;

                            matchesFragment = new TeamMatchesFragment();
                            matchesFragment.setTeamID(teamID);
                            fragment = matchesFragment;

                        }
                        break;
                    case 1:

                        TeamScorersFragment scorersFragment = (TeamScorersFragment) getSupportFragmentManager().findFragmentByTag(
                                SCORERS_FRAGMENT_TAG);
                        if (scorersFragment != null) {

                            scorersFragment.clearTable();
                            fragment = scorersFragment;

                        }
                        else{

                            scorersFragment = new TeamScorersFragment();
                            fragment = scorersFragment;

                        }
                        break;

                }


			return fragment;
       }

		@Override
       public int getCount() {
            // Fixed at two pages, matching the two cases in getItem and getPageTitle.
            return NUMBER_OF_TABS;
       }

         @Override
        public Object instantiateItem(ViewGroup container, int position) {

             // super.instantiateItem returns either a fragment re-attached from the
             // FragmentManager or one made by getItem, so setting the ID here covers both paths.
             androidx.fragment.app.Fragment createdFragment = (androidx.fragment.app.Fragment) super.instantiateItem(container, position);

            // restored matches fragment needs the team id again
            switch (position) {
                case 0:

                    TeamMatchesFragment fragment = (TeamMatchesFragment) createdFragment;
                    fragment.setTeamID(teamID);

                    break;

            }
            return createdFragment;
        }
         
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are added; returning true keeps the options menu enabled.
        return true;
    }



    @Override
    public void showFullScreenAdViewByTimer() {

        // The timer path skips the click count: it resets the counter to 1, then shows the
        // interstitial if one is loaded and otherwise requests one.
        ClicksCounter.getSharedInstance().numberOfClicks = 1;

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            if(mInterstitialAd != null){

                requestNewInterstitial();
            }
        }
    }
    public boolean showFullScreenAdView(){

        if(!Common.proVersion) {

            // The post-increment reads the count before adding one. For example, with adClicks at
            // 3 and the counter at 1, successive calls read 1, 2 and 3; the third is a multiple of
            // 3, so the counter is reset to 1 and the ad is shown or, if not loaded, requested.
            int numberOfClicks = ClicksCounter.getSharedInstance().numberOfClicks++;

            if (numberOfClicks % ClicksCounter.adClicks == 0) {

                ClicksCounter.getSharedInstance().numberOfClicks = 1;

                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    if(mInterstitialAd != null){

                        requestNewInterstitial();
                    }
                }


                // Returns true whenever the interval is reached, even if no ad could be shown; pro
                // builds never count and always return false.
                return true;
            }
        }

        return false;

    }
}
