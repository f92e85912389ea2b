/*
 * A screen implements this to receive AdTimer's periodic interstitial requests.
 */
package com.tallarix.livefootballresults;

/**
 * The screen in front, which AdTimer asks to show an interstitial.
 */
public interface AdTimerInterstitialListener {

    void showFullScreenAdViewByTimer();
}
