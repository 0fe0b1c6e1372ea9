/*
 * Builds rewarded ad settings by handing BaseAdConfig the name "rewarded".
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedAdConfig(jsonRoot: JSONObject) : BaseAdConfig(
    jsonRoot, "rewarded"
)
