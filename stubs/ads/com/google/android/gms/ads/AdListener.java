// Stand-in for the ad SDK's class of the same name, which is not served here: the app's ad code
// runs against it. See README.md, "stubs/".
package com.google.android.gms.ads;

/**
 * What an ad tells the app; every call does nothing unless the app overrides it.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
