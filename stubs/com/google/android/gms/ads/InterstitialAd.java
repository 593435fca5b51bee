// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd); there is no ad server here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never holds an ad: loadAd always ends in onAdFailedToLoad (posted to the main looper),
 * isLoaded() is false and show() shows nothing.
 */
public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the SDK throws if set twice.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdRequest.failLater(this.adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
