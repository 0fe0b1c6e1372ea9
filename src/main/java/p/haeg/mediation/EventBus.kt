package p.haeg.mediation

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each event, with its data, to the handlers registered for it, then runs the event's
 * callback.
 */
class EventBus(val context: Context?) {
    private val handlers = CopyOnWriteArrayList<EventData<*>>()

    fun register(eventData: EventData<*>) {
        handlers.add(eventData)
    }

    fun register(source: AdEventSource) {
        source.fillEventsData()
        source.eventsData.forEach { register(it) }
    }

    fun unregister(eventData: EventData<*>?) {
        handlers.remove(eventData)
    }

    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun triggerEvent(event: AdEvent, data: Any?, callback: (() -> Unit)? = null) {
        handlers.filter { it.event == event }.forEach {
            try {
                (it as EventData<Any?>).handler(data)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
        callback?.invoke()
    }
}
