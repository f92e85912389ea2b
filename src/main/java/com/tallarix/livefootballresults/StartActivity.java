/*
 * Sets up a two-page pager of table and scorers with tabs and starts loading both arrays through
 * JSONThread. Unless the pro version or a missing banner ID turns ads off, it also sets up a
 * banner and an interstitial. Page changes count as clicks toward an interstitial, and AdTimer
 * reaches this screen only while it is resumed. receivedServerResponse and refreshing, shared with
 * the pages and JSONThread, decide whether the loading dialog appears, and endRefreshing brings
 * the lists back and stops every spinner.
 */
package com.tallarix.livefootballresults;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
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

/**
 * Launcher screen: the league table and the league scorers as two pager tabs, loaded together
 * through JSONThread. It hosts the banner and interstitial ads and starts the ad timer.
 */
public class StartActivity extends FragmentActivity implements AdTimerInterstitialListener {

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
     */
    public static final String TABLE_TAG = "android:switcher:" + R.id.start_pager + ":0";
    /**
     * Must match the tags FragmentPagerAdapter generates, because JSONThread looks pages up by
     * them and uses TABLE_TAG to pick the array whose kits it saves.
     */
    public static final String SCORERS_TAG = "android:switcher:" + R.id.start_pager + ":1";

    private ProgressDialog progress;
    /**
     * loadJSONData sets this to false, and JSONThread sets it to true once the answer is handed
     * on; the 500 ms check reads it.
     */
    private boolean receivedServerResponse;
    private boolean refreshing;

    AdView mAdView;
    LinearLayout adContainer;
    InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        ViewPager pager = (ViewPager) findViewById(R.id.start_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only when no page exists under the tag, so pages restored
                // after recreation are reused and the tags stay valid.
                return position == 0 ? new TableFragment() : new ScorersFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.table : R.string.scorers);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page switch counts as one click toward the next interstitial.
                showFullScreenAdView();
            }
        });
        ((TabLayout) findViewById(R.id.start_tab_layout)).setupWithViewPager(pager);

        // JSONThread posts its result to the main thread, so the result is handled only after
        // onCreate has finished.
        loadJSONData();

        adContainer = (LinearLayout) findViewById(R.id.adView_start);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // A banner click is reported to the server as type 1 and counted. The result is
                // ignored here because the block takes effect the next time visibility is set.
                Common.getInstance(getApplicationContext()).sendClickToServer(1);
                ClicksCounter.getSharedInstance().isAbusiveClick(getApplicationContext());
            }

            @Override
            public void onAdClosed() {
                // Rechecks once the banner's ad closes, so a block set by the click above hides
                // the banner.
                Common.getInstance(getApplicationContext()).setupBannerVisibility(adContainer);
            }
        });
        adContainer.addView(mAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The same test as setupBannerVisibility, without the block check. When it fails, neither
        // ad is created, mInterstitialAd stays null and the timer is not started here.
        if (!Common.proVersion && Common.bannerID != null && Common.bannerID.length() > 0) {
            mAdView.setAdUnitId(Common.bannerID);
            mAdView.loadAd(adRequest());

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(Common.interstitialID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loads the next interstitial and restarts the timer, so the next timed ad
                    // comes a full interval after this one closed.
                    mInterstitialAd.loadAd(adRequest());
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
            mInterstitialAd.loadAd(adRequest());
            AdTimer.getAdTimerInstance().startAdTimer();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private AdRequest adRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (Common.isDebug) {
            builder.addTestDevice("1DA8B7D89ADDD4C76E0E6BDAC9A461AF");
            builder.addTestDevice("CA635963D9F48DB2BC66F07D9AE2E7EB");
        }
        return builder.build();
    }

    /**
     * Loads the table and the league scorers. The loading dialog shows when no answer came within
     * 500 ms, unless a pull to refresh shows its own spinner.
     */
    public void loadJSONData() {
        List<Map<String, String>> request = new ArrayList<Map<String, String>>();
        addData(Common.tableLink, TABLE_TAG, request);
        addData(Common.scorersLink, SCORERS_TAG, request);

        // Reset before the delayed check is posted, so the check sees this load's answer and not
        // an earlier one.
        receivedServerResponse = false;
        // The Handler binds to the calling thread's looper, so loadJSONData must be called on the
        // main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: an answer after 300 ms sets the flag first, so no dialog shows. An
                // answer after 800 ms means the dialog shows at 500 ms, and endRefreshing
                // dismisses it.
                if (!receivedServerResponse && !refreshing) {
                    startRefreshing();
                }
            }
        }, 500);

        new Thread(new JSONThread(this, request)).start();
    }

    private void addData(String link, String fragmentTag, List<Map<String, String>> request) {
        Map<String, String> element = new HashMap<String, String>();
        element.put("url", link);
        element.put("fragmentTag", fragmentTag);
        request.add(element);
    }

    /**
     * The fragments say when a pull to refresh starts and when its data came.
     */
    public void isRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void startRefreshing() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setTitle("Loading");
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
        }
        // The dialog is not shown on a finishing activity, but the lists are hidden either way.
        if (!isFinishing()) {
            progress.show();
        }
        showTables(false);
    }

    /**
     * Also stops a pull's spinner, which a failed load would leave turning.
     */
    public void endRefreshing() {
        showTables(true);
        for (int id : new int[]{R.id.pull_to_refresh_table, R.id.pull_to_refresh_scorers}) {
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(id);
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
            }
        }
        // Cleared here as well as by the pages, so the next load's delayed check can show the
        // dialog.
        refreshing = false;
        if (progress != null) {
            progress.dismiss();
        }
    }

    public void setReceivedServerResponse(boolean value) {
        receivedServerResponse = value;
    }

    private void showTables(boolean show) {
        for (int id : new int[]{R.id.tableTable, R.id.scorersTable}) {
            ListView list = (ListView) findViewById(id);
            if (list != null) {
                list.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        // Cleared before pausing so that AdTimer never asks a screen that is not in front; the
        // timer itself keeps running.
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
        Common.getInstance(getApplicationContext()).setupBannerVisibility(adContainer);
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
    public void showFullScreenAdViewByTimer() {
        // A timed interstitial restarts the click count, so a click-triggered one does not follow
        // right after it.
        ClicksCounter.getSharedInstance().numberOfClicks = 1;
        showInterstitial();
    }

    /**
     * Counts a click; every ClicksCounter.adClicks-th shows an interstitial. No counting in the
     * pro version.
     */
    public boolean showFullScreenAdView() {
        // The post-increment tests the old value. With adClicks at 3 and the counter starting at
        // 1, successive calls test 1, 2 and 3, and the third shows an ad and resets the counter to
        // 1. The pro check comes first, so the pro version never increments.
        if (Common.proVersion || ClicksCounter.getSharedInstance().numberOfClicks++ % ClicksCounter.adClicks != 0) {
            return false;
        }
        ClicksCounter.getSharedInstance().numberOfClicks = 1;
        showInterstitial();
        return true;
    }

    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd != null) {
            // When no ad is ready, a load starts instead, and this request is dropped rather than
            // shown later.
            mInterstitialAd.loadAd(adRequest());
        }
    }
}
