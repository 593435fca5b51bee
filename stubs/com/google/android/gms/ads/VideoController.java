// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.VideoController); there is no ad server here.
package com.google.android.gms.ads;

/**
 * Video controller of a native ad; an ad here never has video content.
 */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static abstract class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
