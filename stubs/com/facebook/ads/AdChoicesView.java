// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdChoicesView); there is no ad server here.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain, empty view.
 */
public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
