package p.haeg.mediation

import android.app.Activity
import android.view.View
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * A network's ad tracked through its data source: the spec names its mediation and unit, the data
 * source reads the ad when it loads.
 */
open class NativeAdRequest @JvmOverloads constructor(
    val adSpec: AdSpec,
    private val nativeFormat: NativeFormat?,
    val adFormat: AdFormat,
    private val dataSource: AdDataSource<*>?,
    private val network: AdSdk? = null,
) : AdTrackerBase() {
    override fun getAdSdk(): AdSdk? = network ?: adSpec.adSdk ?: adSpec.mediationSdk

    override fun getMediationSdk(): AdSdk? = adSpec.mediationSdk

    override fun getAdUnitId(): String? = adSpec.adUnitId

    override fun getPlacementId(): String? = adSpec.placementId

    override fun getMediationInfo(): String? = adSpec.mediationInfo

    override fun getFormatDetails(): FormatDetails = adSpec.getFormatDetails(adFormat)

    override fun getNativeFormat(): NativeFormat? = nativeFormat ?: (dataSource as? BaseAdAdapter<*>)?.getAdFormat()

    override fun getDataSource(): AdDataSource<*>? = dataSource

    override fun getCreativeId(): String? = dataSource?.getCreativeId()

    override fun getAdView(): View? = adSpec.getAdObject() as? View

    @Suppress("UNCHECKED_CAST")
    override fun onAdLoaded(ad: Any?) {
        if (ad != null) (dataSource as? AdDataSource<Any?>)?.collectData(WeakReference(ad))
    }

    override fun onActivityDisplayed(activity: Activity?) {
        adSpec.activity = WeakReference(activity)
    }
}

/** Chartboost's rewarded ad, shown in its impression activity. */
class PlayerActivityTracker(ad: Any?, spec: AdSpec, dataSource: AdDataSource<*>?, player: ChartboostPlayer?) :
    NativeAdRequest(spec, null, AdFormat.REWARDED, dataSource, AdSdk.CHARTBOOST)

/** Fyber's interstitial, read from its ad spot. */
class FyberInterstitialTracker(ad: Any?, spec: AdSpec, config: FyberConfig) : NativeAdRequest(
    spec, null, AdFormat.INTERSTITIAL,
    FyberAdSpotWrapper(config, spec.mediationSdk, AdFormat.INTERSTITIAL, spec.adUnitId, FyberReflectionKeys()), AdSdk.FYBER
)

/** Fyber's rewarded ad, read by the data source it is given. */
class FyberRewardedAdHandler(ad: Any?, spec: AdSpec, dataSource: FyberAdSpotWrapper?) :
    NativeAdRequest(spec, null, AdFormat.REWARDED, dataSource, AdSdk.FYBER)

/** AppLovin's rewarded ad, read as JSON. */
class AppLovinRewardedAdHandler(ad: Any?, spec: AdSpec, format: NativeFormat, dataSource: AppLovinAdDataSource?) :
    NativeAdRequest(spec, format, AdFormat.REWARDED, dataSource, AdSdk.APPLOVIN)

/** Passed to a Fyber adapter's initialize; the adapter keeps it. */
class FyberRewardedInterceptor

class FyberInterstitialEventMapper
