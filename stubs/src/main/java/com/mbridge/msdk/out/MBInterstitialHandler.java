package com.mbridge.msdk.out;

/**
 * Stand-in for Mintegral's handler of an interstitial ad.
 */
public class MBInterstitialHandler {
}
