/*
 * Keeps one shared repeating timer on the main looper. startAdTimer schedules a tick, each tick
 * schedules the next one and then asks the current listener to show an interstitial, and
 * stopAdTimer cancels the pending tick. Screens set and clear the listener as they come and go, so
 * while none is set the ticks keep running but show nothing.
 */
package com.tallarix.livefootballresults;

import android.os.Handler;
import android.os.Looper;

/**
 * One timer for the whole app: while started, it asks the screen in front to show an
 * interstitial every Common.adTimerInterval milliseconds.
 */
public class AdTimer {

    private static AdTimer adTimerInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdTimerInterstitialListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Posted before the listener runs, so that an interstitial that opens can stop it.
            handler.postDelayed(this, Common.adTimerInterval);
            if (listener != null) {
                listener.showFullScreenAdViewByTimer();
            }
        }
    };

    public static AdTimer getAdTimerInstance() {
        if (adTimerInstance == null) {
            adTimerInstance = new AdTimer();
        }
        return adTimerInstance;
    }

    public void startAdTimer() {
        // Removing first means a repeated start never queues a second tick, so at most one tick is
        // ever pending.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, Common.adTimerInterval);
    }

    public void stopAdTimer() {
        handler.removeCallbacks(tick);
    }

    public void setNotificationListener(AdTimerInterstitialListener listener) {
        this.listener = listener;
    }
}
