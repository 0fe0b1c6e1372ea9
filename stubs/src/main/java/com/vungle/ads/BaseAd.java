package com.vungle.ads;

import com.vungle.ads.internal.AdInternal;

/**
 * Stand-in for a Vungle ad: its creative id and the internal ad that holds its payload.
 */
public class BaseAd {
    final AdInternal adInternal = new AdInternal();
    String creativeId;

    public String getCreativeId() {
        return creativeId;
    }

    public AdInternal getAdInternal() {
        return adInternal;
    }

    /** Stand-in for the network loading the ad. */
    public void load(String creativeId, com.vungle.ads.internal.model.AdPayload payload) {
        this.creativeId = creativeId;
        adInternal.advertisement = payload;
    }
}
