/*
 * Ties BaseRewardedAd to the given JSON and the AdConfigKey.GAM_REWARDED_INTERSTITIAL_CID key.
 */
package p.haeg.mediation

import org.json.JSONObject

class GamRewardedInterstitialAdapter(
    json: JSONObject,
) : BaseRewardedAd(
    json,
    AdConfigKey.GAM_REWARDED_INTERSTITIAL_CID,
)
