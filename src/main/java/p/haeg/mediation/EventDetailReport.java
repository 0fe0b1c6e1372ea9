package p.haeg.mediation;

/**
 * Reports an event's detail for an impression.
 */
public class EventDetailReport extends QueuedImpression<ServerResponse> {
    public EventDetailReport(AdEventData data) {
        super(false, false, false, data, ServerResponse.class, null);
    }

    @Override
    public String path() {
        return "/v1/event";
    }
}
