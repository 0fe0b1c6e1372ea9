/*
 * A queued impression report sent to the /v1/timeout path. Its JSON body is the parent's body with
 * the timeout value added, and the answer is read as a ServerResponse.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports that an ad's impression was not verified within the timeout.
 */
public class TimeoutReport extends QueuedImpression<ServerResponse> {
    public final long timeout;

    public TimeoutReport(long timeout, AdEventData data) {
        super(false, false, false, data, ServerResponse.class, null);
        this.timeout = timeout;
    }

    @Override
    public String path() {
        return "/v1/timeout";
    }

    @Override
    public JSONObject body() throws JSONException {
        return super.body().put("timeout", timeout);
    }
}
