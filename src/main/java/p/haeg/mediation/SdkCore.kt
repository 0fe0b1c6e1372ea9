package p.haeg.mediation

import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's shared state: its event registry, the block list and what it is set to do.
 */
object SdkCore {
    val eventRegistry = EventBus(null)
    val trackedAds = AtomicInteger()

    @Volatile
    var blockList: BlockList? = null

    @Volatile
    var isDebugLoggingEnabled = false

    @Volatile
    var hideAds = false

    fun shouldHideAds() = hideAds

    fun onAdTrackingStarted() {
        trackedAds.incrementAndGet()
    }
}
