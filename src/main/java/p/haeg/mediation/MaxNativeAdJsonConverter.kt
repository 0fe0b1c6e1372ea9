/*
 * Turns an AppLovin MaxAd into JSON in two ways. toJson builds a flat object from the native asset
 * fields and the ad-level metadata. extractJsonFrom takes a JSONObject from a data source and
 * passes it through putAtPath, which makes sure an ortb_response.value.native nesting exists.
 * Input that is not a MaxAd yields an empty object, and extractor data that is not a JSONObject
 * yields null.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdJsonConverter : AdJsonConverter {
    override fun toJson(nativeAd: Any): JSONObject = JSONObject().apply {
        if (nativeAd is MaxAd) {
            // Asset fields are written only when the ad carries a native part, and icon only when
            // one exists. With org.json, a null value leaves that key out.
            nativeAd.nativeAd?.let {
                it.icon?.let { icon -> put("icon", icon.uri) }
                put("advertiser", it.advertiser)
                put("body", it.body)
                put("callToActionText", it.callToAction)
                put("mediaContentAspectRatio", it.mediaContentAspectRatio)
                put("title", it.title)

            }
            put("dspName", nativeAd.dspName)
            put("dspId", nativeAd.dspId)
            put("networkName", nativeAd.networkName)
            put("networkPlacement", nativeAd.networkPlacement)
            put("placement", nativeAd.placement)
            put("revenue", nativeAd.revenue)
            put("revenuePrecision", nativeAd.revenuePrecision)
            put("adReviewCreativeId", nativeAd.adReviewCreativeId)
            // Written as width x height, e.g. a 320 by 50 ad gives "320x50".
            put("size", "${nativeAd.size.width}x${nativeAd.size.height}")
        }
    }

    override fun extractJsonFrom(
        nativeAd: Any,
        extractor: AdDataSource<*>?
    ): JSONObject? =
        (extractor?.getData() as? JSONObject)?.run(::putAtPath)

    // Wraps the innermost object under the missing last path key
    fun putAtPath(data: JSONObject): JSONObject {
        return try {
            // ptr follows the path downward from the root, so at the last step it is the object
            // under "value".
            var ptr = data;
            val pathToSearchIn = "ortb_response.value.native".split(".")
            pathToSearchIn.forEachIndexed { index, key ->
                if (ptr.has(key)) {
                    ptr = ptr.getJSONObject(key)
                } else if (index == pathToSearchIn.lastIndex) {
                    // Only a missing "native" gets wrapped. For example
                    // {"ortb_response":{"value":{"ads":[]}}} becomes
                    // {"ortb_response":{"value":{"native":{"ads":[]}}}}.
                    data.getJSONObject(pathToSearchIn[0])
                        .put(pathToSearchIn[1], JSONObject().put(pathToSearchIn[2], ptr))
                    // forEachIndexed is inline, so this return leaves putAtPath. A missing
                    // "ortb_response" or "value" returns data unchanged.
                    return data
                } else return data
            }
            return data
        } catch (e: Exception) {
            // A path key that holds a non-object makes getJSONObject throw. The input is then
            // returned as it was.
            Logger.logException(e)
            data
        }
    }
}
