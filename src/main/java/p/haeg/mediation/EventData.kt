package p.haeg.mediation

/**
 * A handler registered on an EventBus for one event.
 */
class EventData<T>(val event: AdEvent, val handler: (T) -> Unit)
