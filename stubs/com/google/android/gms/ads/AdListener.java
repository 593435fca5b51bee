// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener); there is no ad server here.
package com.google.android.gms.ads;

/**
 * Ad callbacks; every method is empty, so callers override only what they need.
 */
public abstract class AdListener {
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

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
