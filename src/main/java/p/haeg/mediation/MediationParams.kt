/*
 * Bundles what one mediated ad needs: its SDK, ad object, bidding, listeners and unit id, plus an
 * extras value whose setter also copies its adFormat into format.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener

data class MediationParams(
    val mediation: AdSdk,
    var adObject: Any,
    val inAppBidding: InAppBidding?,
    var adListener: Any?,
    val publisherEvents: AHListener?,
    var mediationUnitId: String?,
) {
    var extras: AdUnitType? = null
        set(value) { field = value; format = value?.adFormat }
    var format: AdFormat? = null
}
