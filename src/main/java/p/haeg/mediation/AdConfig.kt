package p.haeg.mediation

import kotlinx.coroutines.Dispatchers

/**
 * Prepares an ad's impressions for reporting: reads the ad's content once, off the main thread,
 * and hands it to every impression that asks.
 */
open class AdConfig(private val adContent: () -> String?) : DataEnricher(Dispatchers.Default) {
    fun prepare(param: AdEventData, callback: DataEnricherCallback) =
        enrich(param, callback, DataEnricherKey.AD_CONTENT to adContent)
}
