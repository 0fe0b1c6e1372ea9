package p.haeg.mediation;

/**
 * Keys of the remote config's sections.
 */
public enum AdConfigKey {
    GAM_REWARDED_INTERSTITIAL_CID("rewarded_interstitial");

    public final String key;

    AdConfigKey(String key) {
        this.key = key;
    }
}
