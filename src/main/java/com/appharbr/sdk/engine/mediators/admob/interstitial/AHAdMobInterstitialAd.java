package com.appharbr.sdk.engine.mediators.admob.interstitial;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The app's handle on an AdMob interstitial ad that the SDK tracks: it holds the loaded ad.
 */
public class AHAdMobInterstitialAd {
    public InterstitialAd interstitialAd;

    public InterstitialAd getAdMobInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
