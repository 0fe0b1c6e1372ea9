package p.haeg.mediation

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted event, with its data, to the handlers registered for it.
 */
class EventBus(val context: Context?) {
    private val handlers = CopyOnWriteArrayList<EventData<*>>()

    fun register(eventData: EventData<*>) {
        handlers.add(eventData)
    }

    fun unregister(eventData: EventData<*>?) {
        handlers.remove(eventData)
    }

    @Suppress("UNCHECKED_CAST")
    fun post(event: AdEvent, data: Any?) {
        handlers.filter { it.event == event }.forEach {
            try {
                (it as EventData<Any?>).handler(data)
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }
}
