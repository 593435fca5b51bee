// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.Ad); there is no ad server here.
package com.facebook.ads;

/**
 * No methods here, unlike the SDK's Ad interface.
 */
public interface Ad {
}
