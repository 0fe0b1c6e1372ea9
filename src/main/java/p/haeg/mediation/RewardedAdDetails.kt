/*
 * Builds rewarded player details by handing ExoPlayerConfig the name "rewarded".
 */
package p.haeg.mediation

import org.json.JSONObject

class RewardedAdDetails(jsonRoot: JSONObject) : ExoPlayerConfig(
    jsonRoot, "rewarded"
)
