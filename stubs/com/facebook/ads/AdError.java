// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError); there is no ad server here.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    /** The error every load reports here: no ad to serve. */
    public static final AdError NO_FILL = new AdError();

    /**
     * Holds no code or message, unlike the SDK's.
     */
    private AdError() {
    }

    /** Every load ends here: the listener, if any, hears onError on the main looper. */
    static void failLater(final AdListener listener, final Ad ad) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ad, NO_FILL);
                }
            });
        }
    }
}
