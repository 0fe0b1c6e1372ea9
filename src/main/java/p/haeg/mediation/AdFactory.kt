package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Makes the adapter of an ad from its params: the controller or prebid native ad that
 * AdNetworkFactory picks for a GAM, AdMob or MAX ad by its format and prebid data, else by the
 * network that served it (the mediation when none is known) and its format.
 */
object AdFactory {
    fun createAdData(params: AdNetworkParams): AdData? {
        val spec = params.adSpec
        val controller = spec.adFormat?.let { AdNetworkFactory.loadAdForFormat(it, params) } as? AdNetworkAdapter ?: when (spec.adFormat) {
            AdFormat.REWARDED -> when (spec.adSdk ?: spec.mediationSdk) {
                AdSdk.CHARTBOOST -> ChartboostRewardedAd(params)
                AdSdk.FYBER -> FyberRewardedAd(params)
                AdSdk.APPLOVIN -> RewardedAppLovinAd(params)
                else -> RewardedAdapter(params, null)
            }
            AdFormat.INTERSTITIAL -> when (spec.adSdk ?: spec.mediationSdk) {
                AdSdk.FYBER -> FyberInterstitialAdapter(params)
                else -> InterstitialAdController(params)
            }
            AdFormat.BANNER -> when (spec.adSdk ?: spec.mediationSdk) {
                AdSdk.PANGLE -> PangleBannerAdapter(params)
                else -> BannerMraidAdapter(params, null)
            }
            AdFormat.NATIVE -> return AdNetworkFactory.getNativeAd(spec, params.adObject, params.inAppBidding, params.adapterName, NativeFormat.NATIVE_AD)
                ?.let { NativeData(params, it) } ?: when (spec.adSdk ?: spec.mediationSdk) {
                AdSdk.PANGLE -> PangleNativeAdapter(params)
                AdSdk.VUNGLE -> VungleNativeAdAdapter(params)
                AdSdk.MAX -> MaxNativeAdData(params)
                else -> NativeData(params)
            }
            null -> null
        }
        return controller?.let { AdapterData(params, it) }
    }
}

/**
 * A native ad of a network with no adapter of its own: its loader tracks it, unless it comes with
 * the prebid native ad that AdNetworkFactory picks for its bid.
 */
class NativeData(override val adNetworkParams: AdNetworkParams, private val nativeAd: NativeAdWrapper? = null) : AdData() {
    override val nothing: Any? = null

    override fun createNativeAd() = nativeAd
}

/**
 * Writes what a mediation's response tells of an ad into its spec: the adapter that served it and
 * the network behind that adapter.
 */
object ResponseTracker {
    private val networks = listOf(
        "chartboost" to AdSdk.CHARTBOOST, "inneractive" to AdSdk.FYBER, "fyber" to AdSdk.FYBER,
        "applovin" to AdSdk.APPLOVIN, "pangle" to AdSdk.PANGLE, "bytedance" to AdSdk.PANGLE, "vungle" to AdSdk.VUNGLE,
        "unity" to AdSdk.UNITY, "facebook" to AdSdk.FACEBOOK, "ironsource" to AdSdk.IRONSOURCE, "adcolony" to AdSdk.ADCOLONY,
        "mintegral" to AdSdk.MINTEGRAL, "inmobi" to AdSdk.INMOBI, "yandex" to AdSdk.YANDEX, "mytarget" to AdSdk.MYTARGET,
    )

    @JvmStatic
    fun trackResponseInfo(responseInfo: com.google.android.gms.ads.ResponseInfo?, adSpec: AdSpec) {
        responseInfo?.mediationAdapterClassName?.let { adSpec.mediationInfo = it }
    }

    @JvmStatic
    fun trackAdapter(ad: Any?, adSpec: AdSpec, adapterName: String?) {
        val name = adapterName?.lowercase() ?: return
        adSpec.adSdk = networks.firstOrNull { name.contains(it.first) }?.second ?: adSpec.mediationSdk
    }
}

/**
 * Guards a rewarded ad's reward: once the ad is blocked or closed, the ad and the reward listener
 * are let go.
 */
object InterceptorFactory {
    fun create(params: MediationRewardInterceptorParams<*>): AdEventSource = object : AdEventSource {
        override val eventsData: MutableList<EventData<*>> = mutableListOf()

        override fun fillEventsData() {
            eventsData.add(EventData<Any?>(AdEvent.ON_AD_BLOCKED) { params.clear() })
            eventsData.add(EventData<Any?>(AdEvent.ON_AD_CLOSED) { params.clear() })
        }
    }.also { params.eventBus.register(it) }
}

/**
 * Runs a wrapper's work after the lifecycles it waits for have a result; none to wait for runs it
 * at once in the background.
 */
class EventQueue {
    @Volatile
    var shown = false

    fun onAdShown() {
        shown = true
    }

    fun runAfter(lifecycles: Array<AdLifecycle>, task: () -> Unit) {
        if (lifecycles.all { it.getResult().adStateResult != com.appharbr.sdk.engine.AdStateResult.UNKNOWN }) {
            TaskExecutor.getInstance().execute(AdTask { task() })
        }
    }
}
