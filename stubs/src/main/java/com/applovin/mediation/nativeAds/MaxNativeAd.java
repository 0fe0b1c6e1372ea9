/*
 * Fields are public and set directly, whereas the SDK's MaxNativeAd is built through its Builder.
 */
package com.applovin.mediation.nativeAds;

import android.net.Uri;

/**
 * Stand-in for a MAX native ad's assets.
 */
public class MaxNativeAd {
    public MaxNativeAdImage icon;
    public String advertiser;
    public String body;
    public String callToAction;
    public float mediaContentAspectRatio;
    public String title;

    public MaxNativeAdImage getIcon() { return icon; }
    public String getAdvertiser() { return advertiser; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public float getMediaContentAspectRatio() { return mediaContentAspectRatio; }
    public String getTitle() { return title; }

    public static class MaxNativeAdImage {
        final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
