// Stand-in for the ad SDK's class of the same name, which is not served here. See README.md.
package com.google.android.gms.ads;

/**
 * A banner's size; the stand-in banner is one line of text whatever its size.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
