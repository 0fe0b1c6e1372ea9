/*
 * Every field is public, so callers set directly what the getters return; in the AppLovin SDK,
 * MaxAd is an interface whose values come from the SDK.
 */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for a MAX ad: what the network tells of a loaded ad.
 */
public class MaxAd {
    public MaxNativeAd nativeAd;
    public String dspName;
    public String dspId;
    public String networkName;
    public String networkPlacement;
    public String placement;
    public double revenue;
    public String revenuePrecision;
    public String adReviewCreativeId;
    public AppLovinSdkUtils.Size size = new AppLovinSdkUtils.Size(0, 0);

    public MaxNativeAd getNativeAd() { return nativeAd; }
    public String getDspName() { return dspName; }
    public String getDspId() { return dspId; }
    public String getNetworkName() { return networkName; }
    public String getNetworkPlacement() { return networkPlacement; }
    public String getPlacement() { return placement; }
    public double getRevenue() { return revenue; }
    public String getRevenuePrecision() { return revenuePrecision; }
    public String getAdReviewCreativeId() { return adReviewCreativeId; }
    public AppLovinSdkUtils.Size getSize() { return size; }
}
