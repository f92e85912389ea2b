/*
 * Checks the app's ads against the stub results server: interstitials counted from the team pager,
 * the timer's interstitial only on a screen in front, banner taps reported until the banner hides,
 * and the pro version with no ads. Every test starts with the click counter at 1 and the ad timer
 * stopped, as WithResultsServer sets them.
 */
package com.tallarix.livefootballresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends WithResultsServer {

    /**
     * Only a dialog that is still showing counts, so an ad that was closed reads as null.
     */
    static Dialog shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the ad's text, or its close button, in the shown interstitial. */
    static void tapAd(int child) {
        // The ad's layout is the first child of its content view, with the text at index 0 and the
        // close button at index 1.
        ViewGroup content = shownAd().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(child).performClick();
    }

    @Test
    public void everyThirdCountedClickShowsAnInterstitialWhoseTapIsReported() throws Exception {
        Intent intent = new Intent().putExtra("teamID", "1").putExtra("teamName", "Ha Noi");
        TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
        ViewPager pager = team.findViewById(R.id.team_pager);
        // Each page change is a counted click: two changes show no ad, and the third shows one.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertNull(shownAd());
        pager.setCurrentItem(1);
        assertTrue(shownAd() != null);
        tapAd(0);
        // Tapping the ad's text is reported to the server in the background, so the test waits for
        // the server's clicks(2) count to reach one.
        waitFor(() -> server.clicks(2) == 1);
        tapAd(1);
        assertNull(shownAd());
    }

    @Test
    public void theTimerShowsAnInterstitialOnlyOnAScreenInFront() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        StartScreenTest.waitForList(start.get(), R.id.tableTable);
        start.pause();
        // One millisecond past the timer's interval is enough for the timer to fire, so no ad here
        // means the paused screen blocked it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Common.adTimerInterval + 1));
        assertNull(shownAd());
        start.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Common.adTimerInterval + 1));
        assertTrue(shownAd() != null);
    }

    @Test
    public void bannerTapsAreReportedAndTooManyHideTheBanner() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup banner = start.findViewById(R.id.adView_start);
        // Each banner tap brings up an interstitial, which tapAd(1) closes before the next tap,
        // and the banner stays visible through all of them.
        for (int tap = 1; tap <= ClicksCounter.MAX_BANNER_CLICKS; tap++) {
            assertEquals(View.VISIBLE, banner.getVisibility());
            banner.getChildAt(0).performClick();
            tapAd(1);
        }
        // The reports arrive asynchronously, so the banner is checked only after the server has
        // counted every tap.
        waitFor(() -> server.clicks(1) == ClicksCounter.MAX_BANNER_CLICKS);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theProVersionShowsNoAdsAndCountsNoClicks() {
        // The flag is set before the activity is built, so the screen reads it while it is set up.
        Common.proVersion = true;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.adView_start).getVisibility());
        // As many calls as adClicks would normally reach an ad, yet each returns false and the
        // counter stays at the 1 the setup gave it.
        for (int click = 0; click < ClicksCounter.adClicks; click++) {
            assertFalse(start.showFullScreenAdView());
        }
        assertEquals(1, ClicksCounter.getSharedInstance().numberOfClicks);
        assertNull(shownAd());
    }
}
