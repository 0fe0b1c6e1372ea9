package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Reads a Pangle banner's JSON by the raw path of its config. */
class PangleBannerDataSource(config: PangleBannerConfig) :
    NativeBannerHelper(AdSdk.PANGLE, AdFormat.BANNER, AdJsonKey.PANGLE_JSON_BANNER_WEBVIEW) {
    init {
        this.config = config.rawConfig
    }
}
