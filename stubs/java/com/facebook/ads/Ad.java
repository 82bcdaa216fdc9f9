/*
 * Stand-in for the Facebook Audience Network SDK (not served here): any ad.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
