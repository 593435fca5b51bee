// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter (com.google.ads.mediation.admob.AdMobAdapter); there is no ad server here.
package com.google.ads.mediation.admob;

/**
 * Only named as the key class of network extras in an AdRequest.
 */
public final class AdMobAdapter {
}
