package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.AdBlockReason
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/** The rules of the block list that an ad's JSON breaks. */
class RuleEngine {
    fun parseRules(adJson: JSONObject?): MutableSet<BlockRule> =
        SdkCore.blockList?.rules?.filter { it.isBrokenBy(adJson) }?.toMutableSet() ?: mutableSetOf()
}

object AdJsonUtils {
    /** The ad's JSON with its nested objects' keys brought up as dotted paths ("native.title"). */
    @JvmStatic
    @Throws(JSONException::class)
    fun extract(adJson: JSONObject): JSONObject = JSONObject().also { flatten("", adJson, it) }

    private fun flatten(prefix: String, json: JSONObject, into: JSONObject) {
        json.keys().forEach { key ->
            val value = json.get(key)
            if (value is JSONObject) flatten("$prefix$key.", value, into) else into.put("$prefix$key", value)
        }
    }
}

/** The ad that the session verified. */
class SessionVerifier {
    var verifiedAd: WeakReference<Any?> = WeakReference(null)

    fun verify(ad: Any?) {
        verifiedAd = WeakReference(ad)
    }

    fun release() {
        verifiedAd.clear()
    }
}

/**
 * Tells the app's listener and the session what became of a checked ad.
 */
class AdCallbackHolder {
    /** A verified ad. */
    fun trackEvent(ad: Any?, format: AdFormat?, sdk: AdSdk?, placement: String?, verifier: SessionVerifier?, listener: AHListener?) {
        verifier?.verify(ad)
    }

    /** An ad that broke rules: the blocking reasons go to the app's listener. */
    fun trackEvent(
        ad: Any?, format: AdFormat?, sdk: AdSdk?, adId: String?, adUnitId: String?, listener: AHListener?, extra: Any?,
        blockReasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>,
    ) {
        if (blockReasons.isNotEmpty()) listener?.onAdBlocked(ad, format, sdk, adUnitId, blockReasons)
    }
}

/** Prepares a native ad's impression: it reads no content of its own. */
class NativeAdEventParser : AdConfig({ null })
