package p.haeg.mediation

/** What an enrichment adds to an event's data. */
enum class DataEnricherKey { AD_CONTENT }

fun interface DataEnricherCallback {
    fun onEnriched(param: AdEventData)
}

data class Enrichment(val key: DataEnricherKey, val function: () -> Any?)

data class EnrichmentCallbackData(
    val param: AdEventData,
    val dataEnricherCallback: DataEnricherCallback,
    val dataEnricherKeys: List<DataEnricherKey>,
)

/** Writes the enriched values that a caller asked for into its event's data. */
object EnrichmentStore {
    fun store(param: AdEventData, keys: List<DataEnricherKey>, data: Map<DataEnricherKey, Any>) {
        keys.forEach { key ->
            when (key) {
                DataEnricherKey.AD_CONTENT -> (data[key] as? String)?.let { param.setAdContent(it) }
            }
        }
    }
}
