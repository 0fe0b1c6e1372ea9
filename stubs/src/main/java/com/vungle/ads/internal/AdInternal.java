package com.vungle.ads.internal;

import com.vungle.ads.internal.model.AdPayload;

/**
 * Stand-in for the Vungle SDK's internal ad, which keeps the loaded payload.
 */
public class AdInternal {
    public AdPayload advertisement;

    public AdPayload getAdvertisement() {
        return advertisement;
    }
}
