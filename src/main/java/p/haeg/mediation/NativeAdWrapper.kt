package p.haeg.mediation

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * A native ad's adapter, which builds the native ad's tracker from the ad object it resolves.
 */
abstract class AdData {
    abstract val adNetworkParams: AdNetworkParams

    open val adObject: Any?
        get() = adNetworkParams.adObject

    abstract val nothing: Any?

    abstract fun createNativeAd(): NativeAdWrapper
}

/** A native ad as the SDK reads it: its JSON converter and its tracker. */
class NativeAdWrapper(val responseParser: AdJsonConverter, val adapter: AdTrackerBase)

/** Reads a native ad's JSON from what its tracker's data source read. */
class NativeAdFactory : AdJsonConverter {
    override fun toJson(nativeAd: Any): JSONObject = JSONObject()

    override fun extractJsonFrom(nativeAd: Any, extractor: AdDataSource<*>?): JSONObject? = extractor?.getData() as? JSONObject
}

/** Reads a Pangle native ad's data: its title, description and media type. */
class PangleNativeWrapper(private var nativeAd: PAGNativeAd?) : AdDataSource<Any?> {
    override fun getData(): JSONObject? = nativeAd?.nativeAdData?.let {
        JSONObject().put("title", it.title).put("description", it.description).put("media_type", it.mediaType?.name)
    }

    override fun collectData(adRef: WeakReference<Any?>?) {
        (adRef?.get() as? PAGNativeAd)?.let { nativeAd = it }
    }

    override fun updateConfig() {}
}

/** Pangle's native config. */
class PangleNativeConfig(network: JSONObject?) : BaseAdConfig(network, "native")
