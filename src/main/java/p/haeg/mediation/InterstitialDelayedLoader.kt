/*
 * Interstitial tracker that keeps the base event source only when the feature is enabled, the
 * network is not disabled and a positive limit duration applies.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

class InterstitialDelayedLoader(
    eventBus: EventBus,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>
) : FullscreenAdTracker(eventBus, coroutineScope, mediation, adNetwork, AdFormat.INTERSTITIAL, classNameList) {
    override fun resolveSource(): AdEventSource? =
        super.resolveSource()?.takeIf {
            with(settings) {
                isEnabled && !isDisabledNetwork(disabledNetworks)
            }
        }?.takeIf {
            // The configured limit must be positive. When the limit-networks list is empty or
            // names this network, limitDuration becomes the larger of the limit and
            // settings.maxDuration; otherwise the existing limitDuration decides. For example, a
            // limit of 5000 with maxDuration 8000 gives 8000, so the source is kept.
            SdkConfigHolder.getConfigurationSafely()?.getLimitDuration()?.let {
                if (it > 0) it else null
            }?.let { delay ->
                val networks = SdkConfigHolder.getConfigurationSafely()?.getLimitDurationAdNetworks()
                if (networks.isNullOrEmpty() || networks.contains(adNetwork)) {
                    limitDuration = maxOf(delay, settings.maxDuration)
                }
                limitDuration > 0L
            } == true
        }
}
