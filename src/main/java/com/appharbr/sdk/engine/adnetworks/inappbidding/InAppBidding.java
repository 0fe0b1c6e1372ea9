package com.appharbr.sdk.engine.adnetworks.inappbidding;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The app's in-app bidding integration, handed in with the ad.
 */
public interface InAppBidding {
    /**
     * The prebid object the app's bidding keeps for the ad unit, if any.
     */
    Object getPrebidObject(AdFormat adFormat, String adUnitId);
}
