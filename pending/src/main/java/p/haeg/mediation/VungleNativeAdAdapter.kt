package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class VungleNativeAdAdapter(
    private val adNetworkParams: AdNetworkParams
) : NativeAdAdapter() {

    override fun getParams(): AdNetworkParams = adNetworkParams

    override fun getNullData(): Void? = null

    override fun createAdWrapper(): NativeAdWrapper {
        val adFactory = NativeAdFactory()
        val holder = NativeAdHolder(
            context,
            params.adSdkInfo,
            AdFormat.NATIVE,
            VungleAdData(AdFormat.NATIVE)
        )
        return NativeAdWrapper(adFactory, holder)
    }


    override fun getAdObject(): Any? {
        return when (params.adSdkInfo.getMediation()) {
            AdSdk.ADMOB, AdSdk.MAX, AdSdk.GAM ->
                NativeObjectHelper.resolve(
                    params.adObject,
                AdFormat.NATIVE,
                AdJsonKey.VUNGLE_NATIVE_OBJECT)
            else -> params.adObject
        }
    }

}
