// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.UnifiedNativeAdView); there is no ad server here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain view that holds the asset views registered on it.
 */
public final class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View callToActionView;
    private View iconView;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public View getHeadlineView() {
        return this.headlineView;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public View getCallToActionView() {
        return this.callToActionView;
    }

    public void setIconView(View view) {
        this.iconView = view;
    }

    public View getIconView() {
        return this.iconView;
    }

    /**
     * Does nothing; the SDK binds the ad to these views.
     */
    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
    }
}
