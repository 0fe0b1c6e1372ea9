package com.bytedance.sdk.openadsdk.api.nativeAd;

/**
 * Stand-in for a Pangle native ad's data: its title, description and media type.
 */
public class PAGNativeAdData {
    public enum PAGNativeMediaType {
        PAGNativeMediaTypeImage, PAGNativeMediaTypeVideo
    }

    final String title;
    final String description;
    final PAGNativeMediaType mediaType;

    public PAGNativeAdData(String title, String description, PAGNativeMediaType mediaType) {
        this.title = title;
        this.description = description;
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PAGNativeMediaType getMediaType() {
        return mediaType;
    }
}
