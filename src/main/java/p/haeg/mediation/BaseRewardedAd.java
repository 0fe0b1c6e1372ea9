package p.haeg.mediation;

import org.json.JSONObject;

/**
 * A rewarded format's config, under the section that its key names.
 */
public abstract class BaseRewardedAd extends BaseAdConfig {
    public BaseRewardedAd(JSONObject root, AdConfigKey key) {
        super(root, key.key);
    }
}
