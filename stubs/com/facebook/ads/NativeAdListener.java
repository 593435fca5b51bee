// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAdListener); there is no ad server here.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
