// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAdBase); there is no ad server here.
package com.facebook.ads;

import android.content.Context;

/**
 * Common part of the native formats. No ad is ever loaded: loadAd always ends in the listener's
 * onError (posted to the main looper), and the text assets are null.
 */
public abstract class NativeAdBase implements Ad {
    private NativeAdListener adListener;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AdError.failLater(this.adListener, this);
    }

    public void destroy() {
    }

    public void unregisterView() {
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
