// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest); there is no ad server here.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** Error code the stand-ins report for every load: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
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
