package p.haeg.mediation

import android.content.Context
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * What an adapter is built from: the ad as its mediation delivered it, the ad object, its event
 * bus, the app's listener and bidding.
 */
class AdNetworkParams @JvmOverloads constructor(
    val adCallbackHolder: AdCallbackHolder?,
    val adSpec: AdSpec,
    val adObject: Any?,
    val eventBus: EventBus = EventBus(AppHarbr.getContext()),
    val listener: AHListener? = null,
    val adView: Any? = null,
    val inAppBidding: InAppBidding? = null,
) {
    var trackingName: String? = null
    var adapterName: String? = null

    val adContext: Context?
        get() = eventBus.context ?: AppHarbr.getContext()
}

/**
 * How an adapter tells that its ad is shown: the network, the classes of its fullscreen activity,
 * the format, the mediation and unit, and the player tracker.
 */
class AdRequestParams(
    val context: Context?,
    val eventBus: EventBus,
    val adSdk: AdSdk,
    val adNetworkClasses: List<String>,
    val adFormat: AdFormat,
    val mediatorSdk: AdSdk?,
    val adUnitId: String?,
    val playerAdapter: PlayerTracker?,
)
