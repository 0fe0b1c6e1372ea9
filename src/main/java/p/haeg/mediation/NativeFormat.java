package p.haeg.mediation;

/**
 * The kind of content an ad delivers.
 */
public enum NativeFormat {
    NATIVE_AD, NATIVE_BANNER_AD, NATIVE_VAST, UNIFIED_NATIVE_AD_WITH_VIDEO, INTERSTITIAL_AD_JSON, REWARDED_AD_JSON
}
