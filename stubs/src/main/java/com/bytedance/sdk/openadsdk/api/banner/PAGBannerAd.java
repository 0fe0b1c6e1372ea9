package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

/**
 * Stand-in for a Pangle banner ad and the view it shows.
 */
public class PAGBannerAd {
    final View bannerView;

    public PAGBannerAd(View bannerView) {
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }
}
