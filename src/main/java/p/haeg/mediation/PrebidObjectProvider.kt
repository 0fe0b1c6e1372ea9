/*
 * Fetches the prebid object from in-app bidding, keyed by the spec's ad format and ad unit id;
 * null params, a null spec or null bidding each give null.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

object PrebidObjectProvider {
    fun getPrebidObjectFromParams(adNetworkParams: AdNetworkParams?): Any? =
        adNetworkParams?.run {
            getPrebidObject(
                inAppBidding,
                adSpec
            )
        }

    fun getPrebidObject(
        inAppBidding: InAppBidding?,
        adSpec: AdSpec?
    ): Any? {
        return adSpec?.let {
            inAppBidding?.getPrebidObject(
                it.adFormat,
                it.adUnitId
            )
        }
    }
}
