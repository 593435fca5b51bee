// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.VideoOptions); there is no ad server here.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
