/*
 * Looks up a player object of a requested class inside an ad object, off the caller's thread.
 * extractAsync launches on the config's scope and tries a view-hierarchy search for container
 * types, falling back to reflection. It then switches to the config's dispatcher. There it either
 * passes the result to the callback, or, if nothing was found and poller settings exist, repeats
 * the same lookup through the poller. The running job is kept so that cancelJob can stop it.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerViewExtractor(
    val playerParams: PlayerConfig
) : PlayerAdapterBase(playerParams) {

    private var playerJob: Job? = null

    private fun <T> loadFromPlayer(extract: Class<T>, fromObject: Any): T? {
        return ReflectionFinder.find(
            playerParams.adJsonKey,
            extract, fromObject, adSpec.md
        )
    }

    private fun <T> isContainerView(extract: Class<T>, fromObject: Any): Boolean {
        // A hierarchy search applies only when the requested class is a ViewGroup subtype and the
        // source is an Activity or a ViewGroup; for any other requested class, only reflection is
        // used.
        return ViewGroup::class.java.isAssignableFrom(extract) && (fromObject is Activity || fromObject is ViewGroup)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> findView(extract: Class<T>, fromObject: Any): T? {
        return if (isContainerView(extract, fromObject)) {
            val foundView = if (fromObject is Activity) {
                ViewFinder.findViewByClassNames(fromObject, arrayOf(extract.name))
            } else {
                ViewFinder.findViewByClassNames(fromObject as? ViewGroup, arrayOf(extract.name))
            }
            // Reflection is the fallback when the hierarchy search finds nothing or finds a view
            // of another type.
            foundView as? T ?: loadFromPlayer(extract, fromObject)
        } else {
            loadFromPlayer(extract, fromObject)
        }
    }

    fun cancelJob() {
        playerJob?.cancel()
        playerJob = null
    }

    fun <T> extractAsync(extract: Class<T>, fromObject: Any, callback: (T?) -> Unit) {
        // Each call replaces playerJob, so cancelJob stops only the most recent launch.
        playerJob = playerParams.scope.launch {
            // Cancellation is checked before and after the lookup, so a cancelled extraction never
            // reaches the callback.
            ensureActive()
            val player = findView(extract, fromObject)
            ensureActive()
            validatePlayer(player, extract)
            withContext(playerParams.dispatcher) {
                if (player != null) {
                    callback(player)
                } else {
                    val pollerParams = playerParams.pollerParams
                    if (pollerParams != null) {
                        runPoller(pollerParams, extract, fromObject, callback)
                    } else {
                        callback(null)
                    }
                }
            }
        }
    }

    private fun <T> validatePlayer(player: T?, extract: Class<T>) {
        player?.let {
        }
    }


    @Suppress("UNCHECKED_CAST")
    private fun <T> runPoller(
        dynamicPollerParams: PollerParams,
        extract: Class<T>,
        fromObject: Any,
        callback: (T?) -> Unit
    ) {
        // Each poll reruns the same findView lookup; its untyped result is cast back to T for the
        // callback.
        PollerManager.startPolling(dynamicPollerParams,
            { findView(extract, fromObject) },
            { callback(it as T?) }
        )
    }
}
