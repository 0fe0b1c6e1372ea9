/*
 * Native-format config that passes its JSON to BaseAdConfig under the format name "native".
 */
package p.haeg.mediation

import org.json.JSONObject

class NativeAdConfig(jsonObject: JSONObject?) :  BaseAdConfig(jsonObject, "native")
