package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

/** The reflection ids of a prebid creative's WebView, dialog and player. */
class VastPrebidConfig(vararg val keys: AdJsonKey) {
    val webViewKey: AdJsonKey
        get() = keys.firstOrNull() ?: AdJsonKey.UNCACHEABLE
}

/**
 * The controller of an ad that a mediation rendered, from a bid when it has a prebid config:
 * tracked as the network adapters track theirs, its WebView searched for with the prebid config's
 * key when it loads. Built with a
 * tag alone, it stands for its kind and makes controllers for the params it is given.
 */
open class PrebidAdController(
    params: AdNetworkParams,
    val vastConfig: VastPrebidConfig?,
    private val controllerSdk: AdSdk? = if (vastConfig != null) AdSdk.PREBID else null,
) : AdNetworkAdapter(params) {
    init {
        initialize(params.adObject, params.adSpec, null)
    }

    override fun createTracker(adObject: Any?, adSpec: AdSpec?) {
        activityTracker = NativeAdRequest(adSpec ?: spec, null, spec.adFormat, spec.adDataSource, controllerSdk)
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        getScanner().submit(WebViewScanRequest(eventBus, vastConfig?.webViewKey ?: AdJsonKey.UNCACHEABLE, ad, 3, viewCallback, javaClass, "onAdLoaded", null))
    }

    override fun getAdSdk(): AdSdk? = controllerSdk ?: spec.adSdk ?: spec.mediationSdk

    /** An AdMob or GAM fullscreen ad, once shown, polls for its activity and player by its config. */
    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        val network = spec.adSdk ?: spec.mediationSdk
        if (network != AdSdk.ADMOB && network != AdSdk.GAM || spec.adFormat == AdFormat.BANNER) return
        val config = ConfigManager.sdkConfig.getExoPlayerConfig(network, spec.adFormat)
        AdMobGamPollers(RefDynamicPollerConfigAdNetworksDetails(), config.exoplayerDynamicPoller, config.exoplayer, eventBus, eventBus, activityTracker ?: return)
            .startPollers(ActivityProvider.getCurrentActivity(), "${network}_activity", "${network}_exoplayer")
    }

    companion object {
        /** The params of a controller that stands for its kind. */
        fun tagParams(tag: String, format: AdFormat) = AdNetworkParams(null, AdSpec(AdSdk.PREBID, null, format, tag), null)
    }
}

class BannerMraidAdapter(params: AdNetworkParams, config: VastPrebidConfig?) : PrebidAdController(params, config)

class RewardedAdapter(params: AdNetworkParams, config: VastPrebidConfig?) : PrebidAdController(params, config), AdControllerFactory {
    constructor(tag: String) : this(tagParams(tag, AdFormat.REWARDED), null)

    override fun createAdController(params: AdNetworkParams) = RewardedAdapter(params, null)
}

class BannerAdapterAmazon(params: AdNetworkParams) : PrebidAdController(params, null, AdSdk.AMAZON)

class InterstitialAdController(params: AdNetworkParams) : PrebidAdController(params, null), AdControllerFactory {
    constructor(tag: String) : this(tagParams(tag, AdFormat.INTERSTITIAL))

    override fun createAdController(params: AdNetworkParams) = InterstitialAdController(params)
}

class BannerAdController(params: AdNetworkParams) : PrebidAdController(params, null), AdControllerFactory {
    constructor(tag: String) : this(tagParams(tag, AdFormat.BANNER))

    override fun createAdController(params: AdNetworkParams) =
        BannerMraidAdapter(params, VastPrebidConfig(AdJsonKey.UNCACHEABLE))
}

/** Makes the interstitial controller of an AdMob or MAX prebid ad. */
class AdmobInterstitialLoader : AdControllerFactory {
    override fun createAdController(params: AdNetworkParams) = InterstitialAdController(params)
}

/**
 * A GAM native ad from a bid: its binder builds the native ad, of its native format.
 */
class NativeAdController(val nativeLoaderFactory: NativeViewBinder?, tag: String) : AdControllerFactory {
    val nativeFormat: NativeFormat = NativeFormat.NATIVE_AD

    /** Native ads are built by the binder, not by a controller. */
    override fun createAdController(params: AdNetworkParams): AdController? = null
}

/** Builds a GAM prebid native ad, read by its native string's uuid. */
class NativeViewBinder {
    fun create(ad: Any?, inAppBidding: InAppBidding?, adSpec: AdSpec, nativeFormatClass: NativeFormat, nativeFormat: NativeFormat?) =
        NativeAdWrapper(
            NativeAdFactory(),
            NativeAdAdapter(inAppBidding, NativeStringUuid(AdNetworkParams(null, adSpec, ad), AdJsonKey.GAM_PREBID_NATIVE_STRING), adSpec, nativeFormat ?: nativeFormatClass)
        )
}

/**
 * A native ad tracked through its data source: a prebid one through its native string's uuid, an
 * AdMob or GAM one through the JSON its reflection ids name.
 */
class NativeAdAdapter(
    val inAppBidding: InAppBidding?,
    dataSource: AdDataSource<*>?,
    adSpec: AdSpec,
    nativeFormat: NativeFormat,
    network: AdSdk = AdSdk.PREBID,
) : NativeAdRequest(adSpec, nativeFormat, AdFormat.NATIVE, dataSource, network) {
    internal constructor(adSdk: AdSdk, adSpec: AdSpec, ids: AdmobGamNativeAdReflectionIds) :
        this(null, NativeBannerHelper(adSdk, AdFormat.NATIVE, ids.jsonReflectionId), adSpec, NativeFormat.NATIVE_AD, adSdk)
}

/** Reads the uuid ("hb_uuid") of a prebid native ad's string out of the ad object. */
class NativeStringUuid(private val params: AdNetworkParams, private val key: AdJsonKey) : AdDataSource<Any?> {
    private var uuid: String? = null

    override fun getData(): Any? = uuid ?: ValueExtractor.extract<Any>(key, params.adObject, "hb_uuid", 3)?.getString()

    override fun collectData(adRef: WeakReference<Any?>?) {
        uuid = ValueExtractor.extract<Any>(key, adRef?.get(), "hb_uuid", 3)?.getString()
    }

    override fun updateConfig() {}
}

/** Reads a GAM ad's markup by its config's data path. */
class AdRequestObject(val config: GamAdRequest?, val mediationSdk: AdSdk?, val adFormat: AdFormat, val refId: AdJsonKey) : AdDataSource<Any?> {
    var adObjectReference: WeakReference<Any?> = WeakReference(null)

    override fun getData(): Any? = config?.extractData(adObjectReference.get(), mediationSdk, adFormat)

    override fun collectData(adRef: WeakReference<Any?>?) {
        adRef?.let { adObjectReference = it }
    }

    override fun updateConfig() {}
}

/** Picks the controller of a GAM ad for which the app's bidding and the config name an adapter. */
interface AdLoaderFactory {
    fun extractCacheId(metaDataExtractor: AdDataSource<*>?): AdControllerFactory?
}

/** A GAM ad that MAX rendered: a MAX ad is kept inside it. */
class MaxLoaderFactory(private val params: AdNetworkParams) : AdLoaderFactory {
    override fun extractCacheId(metaDataExtractor: AdDataSource<*>?): AdControllerFactory? =
        if (ClassChecker.isClassAvailable("com.applovin.mediation.MaxAd") &&
            ReflectionFinder.find(MaxAd::class.java, params.adObject, 3) != null
        ) BannerAdController("max") else null
}

/** A GAM ad whose markup names prebid, without a cache id to match. */
class PrebidLoaderFactory(private val params: AdNetworkParams) : AdLoaderFactory {
    override fun extractCacheId(metaDataExtractor: AdDataSource<*>?): AdControllerFactory? =
        if ((metaDataExtractor?.getData() as? String)?.contains("prebid", true) == true) BannerAdController("prebid") else null
}
