// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.UnifiedNativeAd); there is no ad server here.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

/**
 * A loaded native ad. With no ad server none is ever created, so the loaded listener is never
 * called.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract VideoController getVideoController();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
