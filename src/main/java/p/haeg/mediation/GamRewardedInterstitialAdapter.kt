package p.haeg.mediation

import org.json.JSONObject

class GamRewardedInterstitialAdapter(
    adMobObj: JSONObject,
) : BaseRewardedAd(
    adMobObj,
    AdConfigKey.GAM_REWARDED_INTERSTITIAL_CID,
)
