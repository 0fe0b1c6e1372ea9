/*
 * Tracks rewarded fullscreen ads on top of FullscreenAdTracker. resolveSource decides whether an
 * ad is tracked at all and sets limitDuration from remote config. The display hooks forward the
 * displaying Activity or Dialog, with network and ad unit, to the app's rewarded listener on the
 * main thread.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

internal class RewardedAdController(
    eventBus: EventBus,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>,
    val adUnitId: String?
) : FullscreenAdTracker(
    eventBus,
    coroutineScope,
    mediation,
    adNetwork,
    AdFormat.REWARDED,
    classNameList
) {


    /**
     * Returns null, so the ad is not tracked, when settings are disabled, when the network is
     * disabled, or when there is neither a rewarded listener nor a positive limit.
     */
    override fun resolveSource(): AdEventSource? {
        val source = super.resolveSource()
        if (source != null) {
            if (!settings.isEnabled || isDisabledNetwork(settings.disabledNetworks)) {
                return null
            }

            // Only a positive configured duration applies, raised to at least
            // settings.minDuration. For example, config 5 with minimum 10 gives 10. Otherwise
            // limitDuration keeps its earlier value.
            SdkConfigHolder.getConfigurationSafely()?.getLimitDuration()?.toLong()?.let { duration ->
                if (duration > 0L) {
                    // An empty or missing SDK list means the limit applies to every network
                    val allowedSdks = SdkConfigHolder.getConfigurationSafely()?.getLimitDurationAdNetworks()
                    val isSdkAllowed = allowedSdks.isNullOrEmpty() || adNetwork in allowedSdks
                    if (isSdkAllowed) {
                        limitDuration = max(duration, settings.minDuration)
                    }
                }
            }

            // Tracking is kept only if something uses it, either the listener or a positive
            // display limit.
            if (SdkConfigHolder.getRewardedListener() == null && limitDuration <= 0) {
                return null
            }
        }
        return source
    }

    override fun onAdDisplayActivity(activity: Activity?) {
        super.onAdDisplayActivity(activity)
        // super always runs, but a null activity is not forwarded.
        if (activity == null) return
        // The listener is called on the main dispatcher. A null adUnitId is sent as "".
        coroutineScope.launch(Dispatchers.Main) {
            SdkConfigHolder.getRewardedListener()?.onRewardedAdDisplayedByActivity(
                activity,
                adNetwork,
                adUnitId ?: ""
            )
        }
    }

    override fun onAdDisplayDialog(dialog: Dialog?) {
        super.onAdDisplayDialog(dialog)
        // As with activities, super always runs and a null dialog is not forwarded.
        if (dialog == null) return
        coroutineScope.launch(Dispatchers.Main) {
            SdkConfigHolder.getRewardedListener()?.onRewardedAdDisplayedByDialog(
                dialog,
                adNetwork,
                adUnitId ?: ""
            )
        }
    }
}
