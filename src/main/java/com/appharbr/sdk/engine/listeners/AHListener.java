package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Set;

/**
 * The app's listener for what the SDK finds in its ads.
 */
public interface AHListener {
    /**
     * An ad that was let through unverified, and why.
     */
    void onAdBlocked(Object ad, AdFormat adFormat, AdSdk adSdk, String adUnitId, Set<AdBlockReason> reasons);

    void validate(Object view, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, String placement, String trackingInfo);
}
