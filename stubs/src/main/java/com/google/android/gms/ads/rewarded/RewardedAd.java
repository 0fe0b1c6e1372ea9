/*
 * Built here with a constructor; the Google Mobile Ads RewardedAd is abstract and is obtained
 * through RewardedAd.load.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for a Google Mobile Ads rewarded ad: its unit, response and content callback.
 */
public class RewardedAd {
    final String adUnitId;
    final ResponseInfo responseInfo;
    FullScreenContentCallback fullScreenContentCallback;

    public RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }
}
