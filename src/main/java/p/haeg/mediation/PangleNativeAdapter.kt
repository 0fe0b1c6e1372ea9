/*
 * Turns a Pangle native ad into a NativeAdWrapper. adObject resolves the PAGNativeAd: under ADMOB,
 * GAM or MAX mediation it is found by reflection inside the params' ad object, and otherwise the
 * params' object is used as is. createNativeAd reads the media type from it to choose between the
 * VAST and plain native formats.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData

class PangleNativeAdapter(override val adNetworkParams: AdNetworkParams) :
    AdData() {

    override fun createNativeAd(): NativeAdWrapper {
        // If adObject is not a PAGNativeAd the cast gives null, but a wrapper is still built, and
        // the null media type selects NATIVE_AD.
        val nativeAd = adObject as? PAGNativeAd
        val mediaType = nativeAd?.nativeAdData?.mediaType
        return NativeAdWrapper(
            NativeAdFactory(),
            NativeAdRequest(
                adNetworkParams.adSpec,
                if (mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo) NativeFormat.NATIVE_VAST else NativeFormat.NATIVE_AD,
                AdFormat.NATIVE,
                PangleNativeWrapper(nativeAd)
            )
        )
    }

    /**
     * This is a getter, so every access repeats the lookup, including the reflective search.
     */
    override val adObject: Any?
        get() = when (adNetworkParams.adSpec.mediationSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX-> {
                loadPangleNativeObject()
            }

            else -> {
                adNetworkParams.adObject
            }
        }

    private fun loadPangleNativeObject(): Any? {
        // Returns null without searching when the Pangle native class is absent; otherwise it
        // searches the params' ad object for a PAGNativeAd under the Pangle native object key.
        return if (!ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) null
        else {
            val config = ConfigManager.sdkConfig.getAdNetworkConfig(
                AdSdk.PANGLE, AdFormat.NATIVE
            ) as PangleNativeConfig
            return ReflectionFinder.find(
                AdJsonKey.PANGLE_NATIVE_OBJECT,
                PAGNativeAd::class.java,
                adNetworkParams.adObject,
                3
            )
        }
    }

    override val nothing: Nothing?
        get() = null
}
