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

    companion object {

        fun buildPlayerParams(adNetworkParams: AdNetworkParams): PangleBannerPlayerAdapter {
            return PangleBannerPlayerAdapter(
                PlayerConfig(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.BANNER,
                    playerDataFormat = PlayerDataFormat.JSON,
                    scope = adNetworkParams.scope,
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
                BannerSpec(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    adNetworkClasses = emptyList(),
                    adFormat = AdFormat.BANNER,
                    mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerAdapter = buildPlayerParams(adNetworkParams)
                )
            )
        }
    }

    private var bannerConfig: PangleBannerConfig? = null

    init {
        loadConfig()
        initAdView(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun bindExtraData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (mediatorExtraData == null) return
        adAdapter = bannerConfig?.let {
            BannerAdWrapper(
                mediatorExtraData,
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

    override fun extractData(data: Any): JSONObject? {
        adAdapter?.getNativeFormat()?.let { reporterHolder?.report(it) }
        return adAdapter?.getDataSource()?.getData() as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        if (isUnifiedVideoAd()) {
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
        }
    }

    override fun processAdView(view: Any?, adContent: String?): Any? {
        if (view == null) return null

        if (!ClassChecker.isClassPresent("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return view
        }

        if (view is PAGBannerAd) {
            val trackingView = ProxyFactory.createProxy(
                AdJsonKey.PANGLE_JSON_BANNER_WEBVIEW,
                WebView::class.java, view.bannerView,
                bannerConfig?.details?.jsonMD
            )
            ViewTracker.track(view = trackingView)
        }
        return view
    }

    private fun isUnifiedVideoAd(): Boolean {
        return adAdapter?.getNativeFormat() == NativeFormat.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    override fun extractView(adNetworkView: Any?): Any? = null

    private fun loadConfig() {
        bannerConfig = ConfigManager.getInstance().getConfig(AdSdk.PANGLE, AdFormat.BANNER) as PangleBannerConfig
    }
}
