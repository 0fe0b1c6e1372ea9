package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

import com.adcolony.sdk.AdColonyInterstitial;

/**
 * The app's handle on an AdColony interstitial that the SDK tracks: it holds the loaded ad.
 */
public class AdColonyInterstitialWrapper {
    public AdColonyInterstitial interstitial;

    public AdColonyInterstitial getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(AdColonyInterstitial interstitial) {
        this.interstitial = interstitial;
    }
}
