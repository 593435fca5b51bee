// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.NativeAd); there is no ad server here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An image asset of a native ad (e.g. its icon). */
    public static abstract class Image {
        public abstract Drawable getDrawable();
    }
}
