/*
 * Keeps two separate counts. numberOfClicks is held in memory, and the screens increment and reset
 * it to decide when to show an interstitial. The banner-click window is kept in private
 * preferences: isAbusiveClick records each banner click and may set a block deadline, and
 * isBannerBlocked reads that deadline when a screen decides whether to show its banner.
 */
package com.tallarix.livefootballresults;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the clicks that lead to an interstitial, and the banner clicks, which hide the banner
 * for a while when they come too often.
 */
public class ClicksCounter {

    /**
     * Every adClicks-th counted click shows an interstitial.
     */
    public static int adClicks = 3;

    /**
     * MAX_BANNER_CLICKS banner clicks within CLICK_WINDOW hide the banner for BLOCK_TIME.
     */
    static final int MAX_BANNER_CLICKS = 3;
    static final long CLICK_WINDOW = 60 * 60 * 1000L;
    static final long BLOCK_TIME = 24 * 60 * 60 * 1000L;
    private static final String PREFERENCES = "clicksCounter";

    private static ClicksCounter sharedInstance;

    /**
     * Starts at 1 so that, with adClicks at 3, the third counted click is the one that triggers an
     * interstitial.
     */
    public int numberOfClicks = 1;

    public static ClicksCounter getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ClicksCounter();
        }
        return sharedInstance;
    }

    /**
     * Counts a banner click in the app's preferences; true, and the banner blocked, when it is
     * one too many.
     */
    public boolean isAbusiveClick(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long firstClick = sp.getLong("firstClick", 0);
        int clicks = sp.getInt("clicks", 0) + 1;
        // A click more than CLICK_WINDOW after the stored first click starts a new window, and
        // with nothing stored firstClick is 0, so the very first click always starts one. Example:
        // clicks at 0, 10 and 20 minutes count 1, 2 and 3, and the third sets blockedUntil to now
        // plus 24 hours.
        if (now - firstClick > CLICK_WINDOW) {
            firstClick = now;
            clicks = 1;
        }
        SharedPreferences.Editor editor = sp.edit().putLong("firstClick", firstClick).putInt("clicks", clicks);
        boolean abusive = clicks >= MAX_BANNER_CLICKS;
        if (abusive) {
            editor.putLong("blockedUntil", now + BLOCK_TIME);
        }
        editor.apply();
        return abusive;
    }

    boolean isBannerBlocked(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong("blockedUntil", 0)
                > System.currentTimeMillis();
    }
}
