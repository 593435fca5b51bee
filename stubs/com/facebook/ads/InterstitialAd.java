// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.InterstitialAd); there is no ad server here.
package com.facebook.ads;

import android.content.Context;

/**
 * Never holds an ad: loadAd always ends in the listener's onError (posted to the main looper),
 * isAdLoaded() is false and show() shows nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdError.failLater(this.adListener, this);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Returns whether an ad was shown: never. */
    public boolean show() {
        return false;
    }
}
