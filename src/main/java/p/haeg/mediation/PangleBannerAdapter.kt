/*
 * Adapts Pangle banner ads to the shared ad-network pipeline. The companion builds the request
 * spec, including a JSON-based player adapter, before the superclass exists. The init block then
 * loads the Pangle banner config and initializes. A tracker, which supplies the native format and
 * the ad data, is created only when that config is present. Loaded banner views are searched by
 * reflection for their WebView, which goes to the view callback. reset reloads the config.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleBannerAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkAdapter(
    adNetworkParams,
    spec = Companion.buildSpec(adNetworkParams)
) {

    /**
     * buildSpec is called in the superclass constructor argument, before any instance exists, so
     * it has to live here rather than on the instance.
     */
    companion object {

        fun buildPlayerParams(adNetworkParams: AdNetworkParams): PangleBannerPlayerAdapter {
            return PangleBannerPlayerAdapter(
                PlayerConfig(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.BANNER,
                    playerDataFormat = PlayerType.JSON,
                    scope = adNetworkParams.eventBus,
                    adJsonKey = AdJsonKey.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    dispatcher = Dispatchers.Default,
                    uiDispatcher = Dispatchers.Main,
                    pollerParams = null,
                    ownerType = PlayerConfigOwner.AD
                )
            )
        }

        private fun buildSpec(adNetworkParams: AdNetworkParams): AdSpec {
            return AdSpec(
                AdRequestParams(
                    eventBus = adNetworkParams.eventBus,
                    context = adNetworkParams.adContext,
                    adSdk = AdSdk.PANGLE,
                    adNetworkClasses = emptyList(),
                    adFormat = AdFormat.BANNER,
                    mediatorSdk = adNetworkParams.adSpec.mediationSdk,
                    adUnitId = adNetworkParams.adSpec.adUnitId,
                    playerAdapter = buildPlayerParams(adNetworkParams)
                )
            )
        }
    }

    private var bannerConfig: PangleBannerConfig? = null

    /**
     * Property initializers run in declaration order, so bannerConfig is still null until
     * loadConfig assigns it here, ahead of initialize.
     */
    init {
        loadConfig()
        initialize(adNetworkParams.adView, adNetworkParams.adSpec, null)
    }

    override fun createTracker(adView: Any?, adSpec: AdSpec?) {
        if (adSpec == null) return
        // With no banner config, activityTracker becomes null; getAdData then returns null, and
        // isUnifiedVideoAd is false.
        activityTracker = bannerConfig?.let {
            NativeAdRequest(
                adSpec,
                NativeFormat.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                dataSource = PangleBannerDataSource(it)
            )
        }
    }


    override fun reset() {
        super.reset()
        loadConfig()
    }

    override fun getAdData(data: Any): JSONObject? {
        // The reporter is given the tracker's native format before the data is read, so the two
        // describe the same ad.
        activityTracker?.getNativeFormat()?.let { reporterHolder?.setNativeFormat(it) }
        return activityTracker?.getDataSource()?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        if (isUnifiedVideoAd()) {
            eventBus.triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
        }
    }

    override fun processAdView(view: Any?, adContent: String?): Any? {
        if (view == null) return null

        // Returns the view unchanged when the Pangle banner class is not on the classpath, before
        // the type check below refers to it.
        if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return view
        }

        if (view is PAGBannerAd) {
            val trackingView = ReflectionFinder.find(
                AdJsonKey.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java, view.bannerView,
                bannerConfig?.details?.jsonMD ?: 0
            )
            trackingView?.let(viewCallback::onViewFound)
        }
        return view
    }

    private fun isUnifiedVideoAd(): Boolean {
        return activityTracker?.getNativeFormat() == NativeFormat.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    override fun getAdView(adNetworkView: Any?): Any? = null

    private fun loadConfig() {
        // The non-null cast requires the stored Pangle banner entry to exist and to be a
        // PangleBannerConfig; otherwise this call throws.
        bannerConfig = ConfigManager.getInstance().sdkConfig.getAdNetworkConfig(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
    }
}
