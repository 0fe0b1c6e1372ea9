package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderUuidAdapter(
    adnetworkParams: AdNetworkParams,
    private val bidderUuid: String
) :
    AdNetworkAdapter(adnetworkParams) {

    override fun onAdViewReady(adView: WeakReference<Any?>) {
        try {
            trackAdView(adView, bidderUuid)
        } catch (e: Exception) {
        }
    }
}
