/*
 * Adapter that, once an ad view is ready, tracks it under the bidder UUID given at construction.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderUuidAdapter(
    adNetworkParams: AdNetworkParams,
    private val bidderUuid: String
) :
    AdNetworkAdapter(adNetworkParams) {

    override fun onAdViewReady(adView: WeakReference<Any?>) {
        // Any Exception from tracking is caught here and goes no further.
        try {
            trackAdView(adView, bidderUuid)
        } catch (e: Exception) {
        }
    }
}
