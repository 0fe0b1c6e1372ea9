package com.mbridge.msdk.interstitialvideo.out;

/**
 * Stand-in for Mintegral's handler of an interstitial video ad.
 */
public class MBInterstitialVideoHandler {
}
