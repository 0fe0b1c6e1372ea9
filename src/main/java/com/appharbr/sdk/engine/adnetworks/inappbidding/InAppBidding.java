package com.appharbr.sdk.engine.adnetworks.inappbidding;

/**
 * The app's in-app bidding integration, handed in with the ad.
 */
public interface InAppBidding {
}
