/*
 * Builds the POST that reports an ad's load or impression. path() picks the endpoint from the
 * impression flag, and body() adds the shown and sample flags to the event data's JSON.
 * createRequest() wraps both into a NetworkRequest whose listener passes success or failure to the
 * callback, if one is set.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad's report, posted as JSON: its impression when impression is set, otherwise its load.
 */
public class QueuedImpression<T> extends AdLoadRequest<T> {
    public final boolean shown;
    public final boolean sample;
    public final boolean impression;

    public QueuedImpression(boolean shown, boolean sample, boolean impression, AdEventData data, Class<T> type, LoadCallback<T> callback) {
        super(data, type, callback);
        this.shown = shown;
        this.sample = sample;
        this.impression = impression;
    }

    public String path() {
        return impression ? "/v1/impression" : "/v1/load";
    }

    public JSONObject body() throws JSONException {
        return requestInfo.toJson().put("shown", shown).put("sample", sample);
    }

    @Override
    public boolean shouldCache() {
        // Returns false, so a report is not treated as cacheable.
        return false;
    }

    @Override
    public Class<T> getDataClass() {
        return responseType;
    }

    @Override
    public NetworkRequest<T> createRequest() {
        String body;
        try {
            body = body().toString();
        } catch (JSONException e) {
            Logger.logException(e);
            // A body that cannot be built is still sent, as an empty JSON object, so the report
            // goes out.
            body = "{}";
        }
        return new NetworkRequest<>(HttpMethod.POST, path(), body, new ResponseListener<T>() {
            @Override
            public void onSuccess(String rawResponse, String url, T response) {
                if (callback != null) {
                    callback.onResult(ResultStatus.SUCCESS, rawResponse, response);
                }
            }

            @Override
            public void onFailure(String url, int code, String message) {
                if (callback != null) {
                    // On failure the callback gets the error message in place of the raw response,
                    // and no parsed response.
                    callback.onResult(ResultStatus.FAILURE, message, null);
                }
            }
        });
    }
}
