package p.haeg.mediation

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * One ad's events and work: hands each event, with its data, to the handlers registered for it,
 * then runs the event's callback; its coroutines run in the background.
 */
class EventBus(val context: Context?) : CoroutineScope {
    private val handlers = CopyOnWriteArrayList<EventData<*>>()

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default + exceptionHandler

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
