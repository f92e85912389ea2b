/*
 * Shows one player's match list, fetched from a link built from the "playerID" extra, along with
 * the player's name, the team's kit logo, and banner and interstitial ads. onCreate sets the
 * static link, starts loadJSONData and draws any array already cached for that player.
 * loadJSONData hands the link to a JSONThread and, if no response is flagged within half a second,
 * shows a progress dialog and hides the list. setupTableWithJSONData takes an array, stamps each
 * entry with the team name, stores it in Common.playerJSONArray and refreshes the name view.
 * Interstitials appear either every few back-button presses, counted by the shared ClicksCounter,
 * or when AdTimer calls showFullScreenAdViewByTimer while this screen is resumed.
 */
package com.tallarix.livefootballresults;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registered as AdTimer's listener only between onResume and onPause, so timer-driven
 * interstitials appear only while this screen is in front.
 */
public class PlayerActivity extends FragmentActivity implements
		AdTimerInterstitialListener {

    AdView mAdView;
    ActionBar.Tab tab;
    Fragment unselectedFragment = null;
    SwipeRefreshLayout swipeLayout;

    int lastSelectedTab = -1;
    boolean firstStart = false;
    String teamName;
    int requestCode;

    /**
     * Cleared by loadJSONData; the half-second delayed check skips the progress dialog when this
     * is already true.
     */
    private boolean receivedServerResponse;

    /**
     * Static, so it outlives the activity and lets the next onCreate tell whether
     * Common.playerJSONArray still belongs to the same player.
     */
    private static String SCORER_LINK;

    /**
     * Created lazily by startRefreshing and reused afterwards; dismissed by endRefreshing and in
     * onDestroy.
     */
    private ProgressDialog progress;
    LinearLayout adContainer;

    /**
     * Stays null when ads are off (pro version or empty banner ID), which is why every use checks
     * for null.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		Bundle b = getIntent().getExtras();
		// The launching intent must carry extras; playerID, teamName, requestCode and teamID are
		// all read from this bundle.
		String playerID = b.getString("playerID");

        // The cached array is another player's unless this is the same player's screen again.
        if (!(Common.playerDetailsLink + playerID).equals(SCORER_LINK))
            Common.playerJSONArray = null;
        // Assigned only after the comparison above, so that check sees the previous screen's link.
        SCORER_LINK = Common.playerDetailsLink + playerID;
		teamName = b.getString("teamName");
		requestCode = b.getInt("requestCode");

		Button buttonBack = (Button) this.findViewById(R.id.playerBackButton);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// May show an interstitial (on every adClicks-th press) before the screen closes.
				showFullScreenAdView();
				finish();
			}
		});

        // Starts the background fetch, then draws this player's array if it is already cached. A
        // null cache draws nothing until the fetch delivers.
        loadJSONData();
        setupTableWithJSONData(Common.playerJSONArray);

        // Fills the name only if the cache is already present; otherwise populateJSON fills it
        // once data arrives.
        setupNameAndLogo();

        adContainer = (LinearLayout) findViewById(R.id.adView_player);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        /**
         * Set the adListener
         */
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded player");

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad player");

            }


            @Override
            public void onAdOpened() {
                // Code to be executed when the user has clicked on an ad.
                Common.getInstance(getApplicationContext()).sendClickToServer(1);

                ClicksCounter.getSharedInstance().isAbusiveClick(PlayerActivity.this.getApplicationContext());
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
                // Re-applies the shared banner visibility rule when the user comes back from an
                // ad.
                Common.getInstance(getApplicationContext()).setupBannerVisibility(adContainer);
            }
        });
        /**
         * Initialize the adContainer's layout params with FILL_PARENT for both
         * dimensions.
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        /**
         * Add the adView to adContainer.
         */
        adContainer.addView(mAdView, layoutParams);

        /**
         * Finally request an ad.
         */
        mAdView.setVisibility(View.VISIBLE);
        // Ads load only in the free version with a non-empty banner ID; otherwise the container is
        // hidden and mInterstitialAd stays null.
        if (!Common.proVersion && Common.bannerID != null && Common.bannerID.length() > 0) {

            AdRequest.Builder builder = new AdRequest.Builder();
            // In debug builds, requests name the listed devices so they receive test ads.
            if (Common.isDebug) {
                builder.addTestDevice("1DA8B7D89ADDD4C76E0E6BDAC9A461AF");
                builder.addTestDevice("CA635963D9F48DB2BC66F07D9AE2E7EB");
            }
            AdRequest adRequest = builder.build();
            mAdView.setAdUnitId(Common.bannerID);
            mAdView.loadAd(adRequest);

            // Prepare an Interstitial Ad Listener
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Common.interstitialID);
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    // After an interstitial closes, a fresh one is preloaded and the ad timer
                    // restarts; the timer is stopped while an ad is open so it cannot fire during
                    // display.
                    requestNewInterstitial();
                    AdTimer.getAdTimerInstance().startAdTimer();
                }

                @Override
                public void onAdOpened() {
                    AdTimer.getAdTimerInstance().stopAdTimer();
                }

                @Override
                public void onAdLeftApplication() {
                    Common.getInstance(getApplicationContext()).sendClickToServer(2);

                }

            });

            requestNewInterstitial();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        ImageView logoView = (ImageView) findViewById(R.id.playerTeamLogo);

        String teamLogoName = b.getString("teamID");
        getResources().getIdentifier(teamLogoName, "drawable", getPackageName());
        // Takes the text after the first underscore: "team_12" gives "12". A name without an
        // underscore throws ArrayIndexOutOfBoundsException here.
        String teamID = teamLogoName.split("_")[1];

        if(Common.showLogos){
            SharedPreferences settings = getSharedPreferences(
                    "liveFootballResults" + Common.league, Context.MODE_PRIVATE);
            // With teamID "12", the key is "kit12_h" in the per-league preferences file.
            String logoURL = settings.getString("kit" + teamID + "_h","");

            // An empty URL leaves the logo view as laid out. A URL whose image is not saved
            // locally hides the view but keeps its space, because it uses INVISIBLE.
            if(logoURL.length()>0){
                if(LoadImage.isImageSavedLocally(logoURL, this)){
                    logoView.setVisibility(View.VISIBLE);
                    Bitmap logoBitmap = LoadImage.loadFromLocalDirectoryForName(logoURL, this);
                    logoView.setImageBitmap(logoBitmap);
                }else{
                    logoView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * The caller must ensure mInterstitialAd is non-null. Each call starts a new load; it runs
     * after an ad closes and whenever a show is attempted before loading has finished.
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

    private void refreshContent(){
        // Zero delay still defers loadJSONData until the current main-thread message has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadJSONData();
            }
        }, 0);
    }

    /**
     * Reads the name from the first array element. An empty array or a missing "name" throws
     * JSONException, which is swallowed, so the text stays unchanged.
     */
    private void setupNameAndLogo(){
        final TextView nameView = (TextView) findViewById(R.id.playerNameStatusBar);
        JSONObject playerObj = null;
        try {
            if (Common.playerJSONArray != null)
                playerObj = Common.playerJSONArray.getJSONObject(0);

            if (playerObj != null) {
                nameView.setText(playerObj.getString("name"));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Null data returns without touching the list or the refresh indicator. Otherwise the existing
     * PlayerAdapter is cleared and refilled, so the list keeps the same adapter instance.
     */
    public void setupTableWithJSONData(JSONArray data) {
        if (data == null)
            return;
        populateJSON(data);

        ListView playerTable = (ListView) this.findViewById(R.id.playerTable);

        PlayerAdapter adapter = (PlayerAdapter) playerTable.getAdapter();
        if (adapter == null) {
            playerTable.setAdapter(new PlayerAdapter(this, PlayerMatch.fromJSON(data)));
        } else {
            adapter.clear();
            adapter.addAll(PlayerMatch.fromJSON(data));
        }

        if(swipeLayout != null && swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
    }

    /**
     * Writes teamName into every element in place. A JSONException stops the loop partway, but the
     * array is still cached below.
     */
    public void populateJSON(JSONArray data) {
        JSONObject obj = null;
        try {
            for (int i = 0; i < data.length(); i++) {
                obj = data.getJSONObject(i);
                obj.put("teamName", teamName);
                data.put(i, obj);
            }
        } catch (JSONException e) {
        }

        // Caching here lets a later onCreate for the same player draw immediately, before the new
        // fetch returns.
        Common.playerJSONArray = data;
        setupNameAndLogo();
    }

    /**
     * Sets the title from the "playerName" extra, shows the up arrow and locks the screen to
     * portrait.
     */
    private void setupTabs(Bundle b) {
        ActionBar mActionBar = getActionBar();
        mActionBar.setTitle(b.getString("playerName"));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

    /**
     * Each call queues one link, tagged "player", for a new JSONThread that runs off the main
     * thread; earlier threads are not stopped.
     */
    public void loadJSONData() {

        ArrayList<Map<String, String>> links = new ArrayList<Map<String, String>>();

        addData(SCORER_LINK, "player", links);

        /**
         * Send the links to the thread for loading JSON from server.
         * */
        receivedServerResponse = false;
        /**
         * Wait 0.5 seconds before startRefreshing
         */
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A response flagged within 500 ms skips the dialog, so quick loads do not flash
                // it.
                if (!receivedServerResponse)
                    startRefreshing();
            }
        }, 500);

        new Thread(new JSONThread(this, links)).start();
    }

    /**
     * Each entry is a map with the keys "url" and "fragmentTag".
     */
    private void addData(String link, String tag, List<Map<String, String>> data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", link);
        map.put("fragmentTag", tag);
        data.add(map);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Detaching the listener stops AdTimer from calling back into this screen while it is not
        // in front.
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

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView_player);

        Common.getInstance(this.getApplicationContext()).setupBannerVisibility(adContainer);
    }

    @Override
    public void onDestroy() {
        if (progress != null) {
            progress.dismiss();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Timer path: resets the click count to 1, so the next back-button ad waits a full cycle, then
     * shows a loaded interstitial or starts loading one.
     */
    @Override
    public void showFullScreenAdViewByTimer() {
        /**
         * Reset the click counter
         */
        ClicksCounter counter = ClicksCounter.getSharedInstance();
        counter.numberOfClicks = 1;

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null) {
            requestNewInterstitial();
        }

    }

    /**
     * With adClicks 3 and numberOfClicks 1, the first two presses give 1%3 and 2%3 and show
     * nothing; the third gives 3%3 == 0, so an ad is attempted and the count resets to 1. adClicks
     * must be non-zero. Returns true whenever an ad was due, even if none was loaded yet.
     */
    public boolean showFullScreenAdView() {
        if (Common.proVersion) {
            return false;
        }
        ClicksCounter counter = ClicksCounter.getSharedInstance();
        if (counter.numberOfClicks++ % counter.adClicks == 0) {
            counter.numberOfClicks = 1;

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (mInterstitialAd != null) {
                requestNewInterstitial();
            }

            return true;
        }

        return false;
    }

    /**
     * Start the progress dialog when requesting data from server.
     */
    public void startRefreshing() {
        /**
         * Show progress dialog window
         */
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle("Loading");
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
        }

        // Skips show() while the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!isFinishing())
            progress.show();

        // The list stays hidden while loading; endRefreshing restores it.
        showTables(false);
    }

    /**
     * Stop (cancel) the progress dialog.
     */
    public void endRefreshing() {
        /**
         * Show tables before hiding the dialog
         */
        showTables(true);

        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * The delayed check in loadJSONData reads this flag, so setting it to true before 500 ms have
     * passed suppresses the dialog.
     */
    public boolean receivedServerResponse() {
        return receivedServerResponse;
    }

    public void setReceivedServerResponse(boolean receivedServerResponse) {
        this.receivedServerResponse = receivedServerResponse;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden list takes no space.
     */
    private void showTables(boolean value) {
        ListView playerTable = (ListView) findViewById(R.id.playerTable);
        if (playerTable != null) {
            playerTable.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

}
