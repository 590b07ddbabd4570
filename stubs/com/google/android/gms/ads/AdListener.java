// Stand-in for the ad service (play-services-ads, which no registry serves): see README.md.
// No ad network is reached and nothing is fetched.
package com.google.android.gms.ads;

/**
 * Told on the main thread what happens to an ad. Each callback does nothing unless overridden.
 */
public class AdListener
{
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
