package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * Stand-in for a Pangle native ad and its data.
 */
public class PAGNativeAd {
    final PAGNativeAdData nativeAdData;

    public PAGNativeAd(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }
}
