// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError); there is no ad server here.
package com.facebook.ads;

public class AdError {
    /** The error every load reports here: no ad to serve. */
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
