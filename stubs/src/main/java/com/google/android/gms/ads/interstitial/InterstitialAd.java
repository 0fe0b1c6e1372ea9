package com.google.android.gms.ads.interstitial;

/**
 * Stand-in for a Google Mobile Ads interstitial ad of a unit.
 */
public class InterstitialAd {
    final String adUnitId;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
