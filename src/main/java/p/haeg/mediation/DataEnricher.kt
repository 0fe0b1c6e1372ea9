/*
 * Runs a set of keyed value producers once on a coroutine, keeps their non-null results in a
 * shared map, and gives that data to every caller that asked while the run was in progress. enrich
 * answers at once from the map when it already holds data; otherwise it registers the caller. The
 * first registration launches the job. The job's completion handler stores data for each waiting
 * caller, notifies it, then clears the queue and the job so that a later registration can start a
 * new run.
 */
package p.haeg.mediation

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class DataEnricher(private val dispatcher: CoroutineDispatcher) {

    private val enrichmentCallbacks = CopyOnWriteArrayList<EnrichmentCallbackData>()
    /**
     * Written only by the enrichment job; once it holds any entry, enrich skips registration and
     * serves every later caller straight from it.
     */
    private val enrichmentData = ConcurrentHashMap<DataEnricherKey, Any>()

    @Volatile
    private var job: Job? = null

    /**
     * Holds the same lock as the completion handler, so a caller cannot be added between delivery
     * and the clearing of the list and job.
     */
    @Synchronized
    private fun registerEnricher(
        param: AdEventData,
        dataEnricherCallback: DataEnricherCallback,
        dataEnricherKeys: List<DataEnricherKey>,
        enrichments: List<Enrichment>
    ) {
        // Always register the callback first
        enrichmentCallbacks.add(EnrichmentCallbackData(param, dataEnricherCallback, dataEnricherKeys))


        // If enrichment has already been started, we're done
        if (job != null) return

        // Start enrichment job
        job = launchEnrichment(enrichments)

        // When the job completes, notify all callbacks
        job?.invokeOnCompletion {
            // If the job has already finished, this handler runs at once on the registering
            // thread; the lock is reentrant, so that thread can take it again.
            synchronized(this) {
                enrichmentCallbacks.forEach { deliverCallback(it) }
                enrichmentCallbacks.clear() // Clear after delivery
                // Resetting job lets the next registration, for example after a run whose
                // producers all returned null, launch a fresh run.
                job = null
            }
        }
    }

    private fun launchEnrichment(enrichments: List<Enrichment>): Job {
        return AdContext.scope.coroutineScope().launch(dispatcher) {
            // Producers run in order on the dispatcher; a null result leaves its key absent from
            // the map.
            enrichments.forEach { enrichment ->
                enrichment.function.invoke()?.let {
                    try {
                        enrichmentData[enrichment.key] = it
                    } catch (e: Exception) {
                        Logger.logException(e)
                    }
                }
            }
        }
    }

    private fun deliverCallback(enrichmentCallbackData: EnrichmentCallbackData) {
        EnrichmentStore.store(
            param = enrichmentCallbackData.param,
            keys = enrichmentCallbackData.dataEnricherKeys,
            data = enrichmentData
        )
        enrichmentCallbackData.dataEnricherCallback.onEnriched(enrichmentCallbackData.param)
    }

    fun enrich(
        param: AdEventData,
        dataEnricherCallback: DataEnricherCallback,
        vararg enrichments: Pair<DataEnricherKey, () -> Any?>
    ) {
        val dataEnricherKeys = enrichments.map { it.first }
        val enrichmentList = enrichments.map { (key, function) ->
            Enrichment(key, function)
        }

        if (enrichmentData.isEmpty()) {
            registerEnricher(param, dataEnricherCallback, dataEnricherKeys, enrichmentList)
        } else {
            EnrichmentStore.store(
                param = param,
                keys = dataEnricherKeys,
                data = enrichmentData
            )
            dataEnricherCallback.onEnriched(param)
        }
    }
}
