package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

/** AdColony's banner config: where its ad view is ("object") and the JSON inside it ("json"). */
class AdColonyConfig(network: JSONObject?) : ConfigBase(network, "banner") {
    val objectConfig: RefGenericConfigAdNetworksDetails = parse("object", RefGenericConfigAdNetworksDetails::class.java)
    val jsonConfig: RefJsonConfigAdNetworksDetails = parse("json", RefJsonConfigAdNetworksDetails::class.java)
}

/** Yandex's banner config: where a native banner's structure and an MRAID banner's data are. */
class YandexConfig(network: JSONObject?) : ConfigBase(network, "banner") {
    val structureDetails: RefStringConfigAdNetworksDetails = parse("structure", RefStringConfigAdNetworksDetails::class.java)
    val dataDetails: RefStringConfigAdNetworksDetails = parse("data", RefStringConfigAdNetworksDetails::class.java)
}

/** BidMachine's config of a format: where the ad's markup data is. */
class BidMachineConfig(network: JSONObject?, format: String) : ConfigBase(network, format) {
    val details: RefStringConfigAdNetworksDetails = parse("data", RefStringConfigAdNetworksDetails::class.java)
}

/** Fyber's config of a format: where each part of an ad spot is, and how deep its WebView is. */
class FyberConfig(network: JSONObject?, format: String) : BaseAdConfig(network, format) {
    val webViewConfig: WebViewConfig = parse("webview", WebViewConfig::class.java)
    val placementDetails: RefStringConfigAdNetworksDetails = details("placement")
    val videoUrlDetails: RefStringConfigAdNetworksDetails = details("video_url")
    val videoUrlFallbackDetails: RefStringConfigAdNetworksDetails = details("video_url_fallback")
    val mraidDetails: RefStringConfigAdNetworksDetails = details("mraid")
    val metadataDetails: RefStringConfigAdNetworksDetails = details("metadata")
    val creativeIdDetails: RefStringConfigAdNetworksDetails = details("crid")
    val advertiserDomainDetails: RefStringConfigAdNetworksDetails = details("adomain")
    val adTypeDetails: RefStringConfigAdNetworksDetails = details("ad_type")
    val contentTypeDetails: RefStringConfigAdNetworksDetails = details("content_type")
    val fullscreenControllerDetails: RefStringConfigAdNetworksDetails = details("controller")

    private fun details(key: String) = parse(key, RefStringConfigAdNetworksDetails::class.java)
}

/** AppLovin's rewarded config: its WebView's depth, the JSON path it tracks, and its activity poller. */
class AppLovinRewardedConfig(network: JSONObject?) : BaseAdConfig(network, "rewarded") {
    val webViewConfig: WebViewConfig = parse("webview", WebViewConfig::class.java)
    val trackingConfig: RefJsonConfigAdNetworksDetails = parse("tracking", RefJsonConfigAdNetworksDetails::class.java)
    val activityPollingConfig: RefDynamicPollerConfigAdNetworksDetails = parse("activity_poller", RefDynamicPollerConfigAdNetworksDetails::class.java)
}

/** Chartboost's rewarded player: the depth of its activity (id) and of its WebView (config). */
class ChartboostPlayer(network: JSONObject?) : BaseAdConfig(network, "rewarded") {
    val config: RefGenericConfigAdNetworksDetails = parse("webview", RefGenericConfigAdNetworksDetails::class.java)
    val id: Int = parse("activity", RefGenericConfigAdNetworksDetails::class.java).md
}

/** Pangle's banner config: how deep its banner's WebView is. */
class PangleBannerConfig(network: JSONObject?) : BaseAdConfig(network, "banner") {
    val details: WebViewConfig = parse("webview", WebViewConfig::class.java)
}
