// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize); there is no ad server here.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private AdSize() {
    }

    /** The banner views here are plain and empty, so the size holds nothing. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
