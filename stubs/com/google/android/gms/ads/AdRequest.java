// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest); there is no ad server here.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** Error code the stand-ins report for every load: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Every load ends here: the listener, if any, hears onAdFailedToLoad on the main looper. */
    static void failLater(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
