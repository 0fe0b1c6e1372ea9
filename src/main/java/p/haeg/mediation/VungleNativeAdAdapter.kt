/*
 * Supplies Vungle native-ad data. It builds a NativeAdWrapper around a native request holder and
 * resolves the underlying Vungle NativeAd. Under AdMob, MAX or GAM mediation the NativeAd is found
 * by reflection inside the mediation object, and under other mediators the stored object is used
 * directly.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.NativeAd

class VungleNativeAdAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdData() {

    override val nothing: Void? = null

    override fun createNativeAd(): NativeAdWrapper {
        val adFactory = NativeAdFactory()
        val holder = NativeAdRequest(
            adNetworkParams.adSpec,
            null,
            AdFormat.NATIVE,
            VungleAdData(AdFormat.NATIVE)
        )
        return NativeAdWrapper(adFactory, holder)
    }


    override val adObject: Any? get() {
        // Computed on each read, with no caching, so every access repeats the reflection search.
        return when (adNetworkParams.adSpec.mediationSdk) {
            AdSdk.ADMOB, AdSdk.MAX, AdSdk.GAM ->
                ReflectionFinder.find(
                    AdJsonKey.VUNGLE_NATIVE_OBJECT,
                NativeAd::class.java,
                adNetworkParams.adObject, 3)
            else -> adNetworkParams.adObject
        }
    }

}
