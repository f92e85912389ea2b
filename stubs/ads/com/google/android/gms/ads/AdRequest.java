// Stand-in for the ad SDK's class of the same name, which is not served here. See README.md.
package com.google.android.gms.ads;

/**
 * A request for an ad; the stand-in's ads always load, for test devices too.
 */
public final class AdRequest {

    public static final class Builder {

        /**
         * Ignores the id; the SDK records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
