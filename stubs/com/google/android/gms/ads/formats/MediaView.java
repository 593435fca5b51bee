// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.formats.MediaView); there is no ad server here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain, empty view where a native ad's media would go.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
