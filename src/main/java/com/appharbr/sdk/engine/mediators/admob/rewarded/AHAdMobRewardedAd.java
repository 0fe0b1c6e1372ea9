package com.appharbr.sdk.engine.mediators.admob.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The app's handle on an AdMob rewarded ad that the SDK tracks: it holds the loaded ad.
 */
public class AHAdMobRewardedAd {
    public RewardedAd rewardedAd;

    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
