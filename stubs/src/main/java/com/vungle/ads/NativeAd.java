/*
 * Title and body come from this constructor, not from a loaded ad.
 */
package com.vungle.ads;

/**
 * Stand-in for a Vungle native ad.
 */
public class NativeAd extends BaseAd {
    String adTitle;
    String adBodyText;

    public NativeAd(String adTitle, String adBodyText) {
        this.adTitle = adTitle;
        this.adBodyText = adBodyText;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBodyText() {
        return adBodyText;
    }
}
