package p.haeg.mediation

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Something that handles events of an ad: registered on an EventBus, it gets the events that its
 * events data names.
 */
interface AdEventSource {
    val eventsData: MutableList<EventData<*>>

    fun fillEventsData()
}

interface Releasable {
    fun releaseResources()
}

/** The activity is still up: not finishing and not destroyed. */
fun WeakReference<Activity>.isDisplaying() = get()?.let { !it.isFinishing && !it.isDestroyed } == true
