package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * What AdFactory makes of an ad for its params: a native ad's adapter, which builds the native
 * ad's tracker from the ad object it resolves, or the controller of another format's ad.
 */
abstract class AdData {
    abstract val adNetworkParams: AdNetworkParams

    open val adObject: Any?
        get() = adNetworkParams.adObject

    abstract val nothing: Any?

    open fun createNativeAd(): NativeAdWrapper? = null

    open fun getController(): AdNetworkAdapter? = null

    fun getAd(): Any? = adObject

    fun getAdView(): Any? = adNetworkParams.adView ?: adObject

    open fun release() {
        getController()?.releaseResources()
    }
}

/** The controller of a fullscreen or banner ad. */
class AdapterData(override val adNetworkParams: AdNetworkParams, private val controller: AdNetworkAdapter) : AdData() {
    override val nothing: Any? = null

    override fun getController() = controller
}

/** A native ad as the SDK reads it: its JSON converter and its tracker. */
class NativeAdWrapper(val responseParser: AdJsonConverter, val adapter: AdTrackerBase)

/** Reads a native ad's JSON from what its tracker's data source read. */
class NativeAdFactory : AdJsonConverter {
    override fun toJson(nativeAd: Any): JSONObject = JSONObject()

    override fun extractJsonFrom(nativeAd: Any, extractor: AdDataSource<*>?): JSONObject? = extractor?.getData() as? JSONObject
}

/** A MAX native ad, read as the JSON that MaxNativeAdJsonConverter makes of it. */
class MaxNativeAdData(override val adNetworkParams: AdNetworkParams) : AdData() {
    override val nothing: Any? = null

    override fun createNativeAd(): NativeAdWrapper = MaxNativeAdJsonConverter().let {
        NativeAdWrapper(it, NativeAdRequest(adNetworkParams.adSpec, NativeFormat.NATIVE_AD, AdFormat.NATIVE, ConvertedAdData(it), AdSdk.MAX))
    }
}

/** Reads an ad as the JSON its converter makes of it. */
class ConvertedAdData(private val converter: AdJsonConverter) : AdDataSource<Any?> {
    private var json: JSONObject? = null

    override fun getData(): JSONObject? = json

    override fun collectData(adRef: WeakReference<Any?>?) {
        adRef?.get()?.let { json = converter.toJson(it) }
    }

    override fun updateConfig() {}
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
