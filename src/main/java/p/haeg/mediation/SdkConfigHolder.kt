package p.haeg.mediation

import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The configuration the app initialized the SDK with, and whether the SDK is disabled.
 */
object SdkConfigHolder {
    @Volatile
    var configuration: AHSdkConfiguration? = null

    @Volatile
    var sdkDisabled = false

    fun getConfigurationSafely(): AHSdkConfiguration? = configuration

    fun isSdkDisabled() = sdkDisabled

    fun getRewardedListener(): RewardedAdDisplayListener? = configuration?.rewardedListener
}

fun isAdFormatIncluded(adFormats: List<AdFormat>?, adFormat: AdFormat) = adFormats?.contains(adFormat) == true
