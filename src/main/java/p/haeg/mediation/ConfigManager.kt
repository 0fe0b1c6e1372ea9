package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * The remote config, loaded from its JSON: the SDK's settings, and per network and format the
 * config objects that the adapters read.
 */
object ConfigManager {
    @JvmStatic
    fun getInstance() = this

    /**
     * Whether the network is on for the format: "enabled" in its section of the config.
     */
    fun isEnabled(sdk: AdSdk, format: AdFormat) = (sdkConfig.getAdNetworkConfig(sdk, format) as? ConfigBase)
        ?.jsonObject?.optBoolean("enabled", false) == true

    @Volatile
    var sdkConfig = SdkConfig(JSONObject())
        private set

    fun load(config: JSONObject) {
        sdkConfig = SdkConfig(config)
        RemoteConfig.update(config)
        TimestampProvider.sdkTimestamps["config_ts"] = System.currentTimeMillis()
    }
}

/**
 * The config JSON per network ({"GAM": {"banner": {...}, ...}, ...}), parsed per format on first
 * use.
 */
class SdkConfig(private val json: JSONObject) {
    private val configs = ConcurrentHashMap<Pair<AdSdk, AdFormat>, Any>()

    fun getAdNetworkConfig(sdk: AdSdk, format: AdFormat): Any? =
        configs.getOrPut(sdk to format) { createConfig(sdk, json.optJSONObject(sdk.name) ?: JSONObject(), format) }

    /** The ExoPlayer poller settings ("ex_dpc") and player depth ("ex_obj") of a network's fullscreen format. */
    fun getExoPlayerConfig(sdk: AdSdk, format: AdFormat): ExoPlayerConfig = (json.optJSONObject(sdk.name) ?: JSONObject()).let {
        if (format == AdFormat.REWARDED) RewardedAdDetails(it) else ExoPlayerConfig(it, format.name.lowercase())
    }

    private fun createConfig(sdk: AdSdk, network: JSONObject, format: AdFormat): Any = when {
        sdk == AdSdk.ADCOLONY && format == AdFormat.BANNER -> AdColonyConfig(network)
        sdk == AdSdk.IRONSOURCE && format == AdFormat.BANNER -> IronSourceBannerConfig(network)
        sdk == AdSdk.YANDEX && format == AdFormat.BANNER -> YandexConfig(network)
        sdk == AdSdk.FYBER -> FyberConfig(network, format.name.lowercase())
        sdk == AdSdk.GAM || sdk == AdSdk.ADMOB && format != AdFormat.REWARDED -> GamAdRequest(AdJsonKey.UNCACHEABLE, network, format.name.lowercase())
        sdk == AdSdk.APPLOVIN && format == AdFormat.REWARDED -> AppLovinRewardedConfig(network)
        sdk == AdSdk.CHARTBOOST && format == AdFormat.REWARDED -> ChartboostPlayer(network)
        sdk == AdSdk.PANGLE && format == AdFormat.BANNER -> PangleBannerConfig(network)
        sdk == AdSdk.PANGLE && format == AdFormat.NATIVE -> PangleNativeConfig(network)
        else -> createFormatConfig(network, format)
    }

    private fun createFormatConfig(network: JSONObject, format: AdFormat): Any = when (format) {
        AdFormat.BANNER -> BannerAdJson(network)
        AdFormat.NATIVE -> NativeAdConfig(network)
        AdFormat.REWARDED -> RewardedAdConfig(network)
        AdFormat.INTERSTITIAL -> object : BaseAdConfig(network, "interstitial") {}
    }
}
