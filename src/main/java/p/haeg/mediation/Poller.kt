package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * How to poll: every interval milliseconds, for at most duration milliseconds and repeatCount
 * tries, asking on dispatcher and answering on uiDispatcher.
 */
class PollerParams(
    val interval: Long,
    val duration: Long,
    val repeatCount: Int,
    val scope: CoroutineScope,
    val dispatcher: CoroutineDispatcher,
    val uiDispatcher: CoroutineDispatcher,
    val prefKey: String,
    val name: String,
)

object PollerManager {
    /**
     * Asks the producer until it gives a result, which goes to onResult; null goes there when the
     * tries or the time run out.
     */
    fun <T> startPolling(params: PollerParams, producer: () -> T?, onResult: (T?) -> Unit): Job =
        params.scope.launch(params.dispatcher) {
            val end = System.currentTimeMillis() + params.duration
            var result: T? = null
            for (attempt in 1..params.repeatCount) {
                result = runCatching { producer() }.onFailure { Logger.logException(it) }.getOrNull()
                if (result != null || System.currentTimeMillis() + params.interval > end) break
                delay(params.interval)
            }
            if (result == null) Logger.debug("${params.name} poller found nothing")
            withContext(params.uiDispatcher) { onResult(result) }
        }
}
