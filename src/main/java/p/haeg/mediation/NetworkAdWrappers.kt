package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import org.json.JSONObject

/**
 * The wrapper of a network's ad that the SDK tracks without its listener: the app keeps its own
 * listener, and the ad object it hands in is tracked at once, as the listener wrappers track theirs
 * when the ad loads: by the controller that AdFactory makes for its network and format, with the
 * network's tracker as the controller's when it has one, or, for a native ad, by its native
 * tracker, checked on load() as a native loader checks its ad. A fullscreen ad's controller is
 * told when the ad is shown: by the Google ad's content callback, or when one of its network's
 * fullscreen activities comes to the front.
 */
open class NetworkAdWrapper(
    params: MediationParams, val network: AdSdk, val adFormat: AdFormat,
    private val nativeTrackerOf: ((AdSpec) -> AdTrackerBase)? = null,
) : BaseAdWrapper<Any>(params) {
    @JvmField
    var nativeTracker: AdTrackerBase? = null

    private var nativeAd: NativeAdWrapper? = null

    private val activityShown: EventData<Activity?> = EventData(AdEvent.ON_AD_ACTIVITY_DISPLAYED) { onActivityShown(it) }

    init {
        initialize()
    }

    override fun getListenerObject(): Any? = mediationParams.adListener

    override fun onReady() {
        val ad = mediationParams.adObject
        val spec = AdSpec(mediationParams.mediation, ad, adFormat, adUnitId).also { it.adSdk = network }
        adData = AdFactory.createAdData(createTracker(ad, spec, javaClass.simpleName))
        nativeAd = adData?.createNativeAd()
        nativeTracker = nativeAd?.adapter ?: createNativeTracker(spec)
        nativeTracker?.onAdLoaded(ad)
        nativeTracker?.let { adData?.getController()?.activityTracker = it }
        if (!isAdBlocked(adData, adFormat)) {
            adController = adData?.getController()
            adController?.onAdLoaded(adData?.getAd())
        }
        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            val googleSdk = ClassChecker.isClassAvailable("com.google.android.gms.ads.FullScreenContentCallback")
            val google = (ad as? AHAdMobInterstitialAd)?.getAdMobInterstitialAd() ?: ad
            when {
                googleSdk && google is RewardedAd -> google.fullScreenContentCallback = FullScreenContentForwarder(this, google.fullScreenContentCallback)
                googleSdk && google is InterstitialAd -> google.fullScreenContentCallback = FullScreenContentForwarder(this, google.fullScreenContentCallback)
                else -> SdkCore.eventRegistry.register(activityShown)
            }
        }
    }

    /** Tells the controller that the ad is shown when one of its network's fullscreen activities comes to the front. */
    private fun onActivityShown(activity: Activity?) {
        val controller = adController ?: return
        if (activity?.javaClass?.name in controller.spec.adNetworkClasses) {
            SdkCore.eventRegistry.unregister(activityShown)
            controller.onAdShown()
        }
    }

    open fun createNativeTracker(spec: AdSpec): AdTrackerBase? = nativeTrackerOf?.invoke(spec)

    /** A native ad that its tracker read is checked against the block rules and reported, as a native loader does. */
    override fun load(): AdResult {
        val tracker = nativeTracker
        val data = adData
        if (adController != null || tracker == null || data == null) return super.load()
        return NativeAdCheck(mediationParams, data, nativeAd?.responseParser ?: NativeAdFactory(), tracker).load()
    }

    override fun releaseResources() {
        SdkCore.eventRegistry.unregister(activityShown)
        nativeTracker?.releaseResources()
        super.releaseResources()
    }
}

/**
 * A Google fullscreen ad's content callback in place of the app's: it tells the wrapper's
 * controller that the ad was shown or dismissed, and forwards every callback to the app's.
 */
class FullScreenContentForwarder(private val wrapper: BaseAdWrapper<*>, private val app: FullScreenContentCallback?) :
    FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() {
        wrapper.adController?.onAdShown()
        app?.onAdShowedFullScreenContent()
    }

    override fun onAdDismissedFullScreenContent() {
        wrapper.onAdClosed()
        app?.onAdDismissedFullScreenContent()
    }

    override fun onAdClicked() {
        app?.onAdClicked()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        app?.onAdFailedToShowFullScreenContent(adError)
    }

    override fun onAdImpression() {
        app?.onAdImpression()
    }
}

/** The native loader's check of a wrapper's native ad: the ad's data, its JSON converter and its tracker. */
class NativeAdCheck(params: MediationParams, private val data: AdData, private val parser: AdJsonConverter, private val tracker: AdTrackerBase) :
    BaseAdController<Any>(params, NativeAdEventParser()) {
    override fun prepareAd(adObject: Any?) {
        adInfo = data
        adapter = tracker
        responseParser = parser
    }

    override fun parseAdData(adObject: Any?, adJson: JSONObject?) = AdEventData(null, tracker.adSdk)
}

/** A custom native ad of AdMob or GAM, read by the JSON its reflection ids name. */
class NativeCustomAdLoader internal constructor(params: MediationParams, ids: AdmobGamNativeAdReflectionIds) :
    NetworkAdWrapper(params, params.mediation, AdFormat.NATIVE, { spec -> NativeAdAdapter(spec.mediationSdk, spec, ids) })

/** The AdColony banner's wrapper: its BannerAdWrapper reads the banner. */
class AdColonyBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADCOLONY, AdFormat.BANNER) {
    override fun createNativeTracker(spec: AdSpec): AdTrackerBase =
        BannerAdWrapper(spec.getAdObject(), spec.getAdObject() as? android.view.ViewGroup, spec)
}

/** Fyber's rewarded ad, tracked by its FyberRewardedAd. */
class FyberRewardedController(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FYBER, AdFormat.REWARDED)

/** IronSource's banner, read by its IronSourceBannerAd with the config of IronSource banners. */
class IronSourceBannerController(params: MediationParams) : NetworkAdWrapper(params, AdSdk.IRONSOURCE, AdFormat.BANNER) {
    override fun createNativeTracker(spec: AdSpec): AdTrackerBase = IronSourceBannerAd(
        spec.getAdObject(), spec,
        ConfigManager.sdkConfig.getAdNetworkConfig(AdSdk.IRONSOURCE, AdFormat.BANNER) as IronSourceBannerConfig
    )
}

class AdMobInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOB, AdFormat.INTERSTITIAL)
class AdMobRewardedInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOB, AdFormat.REWARDED)
class AdMostBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOST, AdFormat.BANNER)
class AdMostInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOST, AdFormat.INTERSTITIAL)
class AdMostRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOST, AdFormat.REWARDED)
class AppdealBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.APPODEAL, AdFormat.BANNER)
class AppdealInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.APPODEAL, AdFormat.INTERSTITIAL)
class AppdealRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.APPODEAL, AdFormat.REWARDED)
class AutomatticBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.AUTOMATTIC, AdFormat.BANNER)
class AutomatticInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.AUTOMATTIC, AdFormat.INTERSTITIAL)
class AutomatticRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.AUTOMATTIC, AdFormat.REWARDED)
class CustomBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.CUSTOM, AdFormat.BANNER)
class CustomInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.CUSTOM, AdFormat.INTERSTITIAL)
class CustomRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.CUSTOM, AdFormat.REWARDED)
class FacebookInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FACEBOOK, AdFormat.INTERSTITIAL)
class FacebookNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FACEBOOK, AdFormat.NATIVE)
class FacebookRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FACEBOOK, AdFormat.REWARDED)
class FyberBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FYBER, AdFormat.BANNER)
class GamBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.GAM, AdFormat.BANNER)
class GamInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.GAM, AdFormat.INTERSTITIAL)
class GamRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.GAM, AdFormat.REWARDED)
class GamRewardedInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.GAM, AdFormat.REWARDED)
class InMobiBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.INMOBI, AdFormat.BANNER)
class InMobiInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.INMOBI, AdFormat.INTERSTITIAL)
class InMobiNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.INMOBI, AdFormat.NATIVE)
class InMobiRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.INMOBI, AdFormat.REWARDED)
class IronSourceInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL)
class IronSourceRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.IRONSOURCE, AdFormat.REWARDED)
class MaxBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MAX, AdFormat.BANNER)
class MaxInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MAX, AdFormat.INTERSTITIAL)
class MaxNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MAX, AdFormat.NATIVE)
class MaxRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MAX, AdFormat.REWARDED)
class MesonBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MESON, AdFormat.BANNER)
class MesonInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MESON, AdFormat.INTERSTITIAL)
class MesonRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MESON, AdFormat.REWARDED)
class MintegralBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MINTEGRAL, AdFormat.BANNER)
class MintegralInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL)
class MintegralInterstitialVideoAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL)
class MintegralNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MINTEGRAL, AdFormat.NATIVE)
class MintegralRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MINTEGRAL, AdFormat.REWARDED)
class MyTargetBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MYTARGET, AdFormat.BANNER)
class MyTargetInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MYTARGET, AdFormat.INTERSTITIAL)
class MyTargetNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MYTARGET, AdFormat.NATIVE)
class MyTargetRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.MYTARGET, AdFormat.REWARDED)
class PangleInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PANGLE, AdFormat.INTERSTITIAL)
class PangleNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PANGLE, AdFormat.NATIVE)
class PangleRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PANGLE, AdFormat.REWARDED)
class PrebidBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PREBID, AdFormat.BANNER)
class PrebidInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PREBID, AdFormat.INTERSTITIAL)
class PrebidNativeAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PREBID, AdFormat.NATIVE)
class PrebidRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PREBID, AdFormat.REWARDED)
class XMediatorBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.XMEDIATOR, AdFormat.BANNER)
class XMediatorInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.XMEDIATOR, AdFormat.INTERSTITIAL)
class XMediatorRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.XMEDIATOR, AdFormat.REWARDED)
class YandexInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.INTERSTITIAL)
class YandexRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.REWARDED)
class YandexLegacyBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.BANNER)
class YandexLegacyInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.INTERSTITIAL)
class YandexLegacyRewardedAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.REWARDED)
class AdMobAppHarbrInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.ADMOB, AdFormat.INTERSTITIAL)

/** Fyber's interstitial, tracked by its FyberInterstitialAdapter. */
class FyberInterstitialAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FYBER, AdFormat.INTERSTITIAL)

/** Pangle's banner, tracked by its PangleBannerAdapter. */
class PangleBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.PANGLE, AdFormat.BANNER)

/** Yandex's banner, read by its YandexBannerAdapter with the config of Yandex banners. */
class YandexBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.YANDEX, AdFormat.BANNER) {
    override fun createNativeTracker(spec: AdSpec): AdTrackerBase = NativeAdRequest(
        spec, null, AdFormat.BANNER,
        YandexBannerAdapter(ConfigManager.sdkConfig.getAdNetworkConfig(AdSdk.YANDEX, AdFormat.BANNER) as YandexConfig), AdSdk.YANDEX
    )
}

/** Unity's banner, read by UnityInterstitialAd. */
class UnityBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.UNITY, AdFormat.BANNER) {
    override fun createNativeTracker(spec: AdSpec): AdTrackerBase = UnityInterstitialAd(spec.getAdObject(), spec)
}

/** Facebook's native banner, read by FacebookNativeBannerWrapper. */
class FacebookNativeBannerAd(params: MediationParams) : NetworkAdWrapper(params, AdSdk.FACEBOOK, AdFormat.NATIVE) {
    override fun createNativeTracker(spec: AdSpec): AdTrackerBase = FacebookNativeBannerWrapper(spec)
}

/** The Yandex SDK the app bundles: the modern one has BannerAdView. */
object YandexSdkInfo : SdkInfo() {
    override val sdk: AdSdk = AdSdk.YANDEX
    override val sdkName: String = "yandex"
    override fun isSdkAvailable() = ClassChecker.isClassAvailable("com.yandex.mobile.ads.common.MobileAds") || isModernSdk()
    fun isModernSdk() = ClassChecker.isClassAvailable("com.yandex.mobile.ads.banner.BannerAdView")
}
