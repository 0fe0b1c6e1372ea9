package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The app's listener for what the SDK finds in its ads.
 */
public interface AHListener {
    /**
     * An ad that was let through unverified, and why.
     */
    void validate(Object view, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, String placement, String trackingInfo);
}
