/*
 * Fetches a remote JavaScript SDK file with GET and reports to the default callback. On success
 * the callback gets the raw text as the message along with the parsed response; on failure it gets
 * the code and message as text with null data. Responses are marked cacheable.
 */
package p.haeg.mediation;

public class SdkScriptLoader extends RemoteConfigRequest<Object> {

    public SdkScriptLoader(AdEventData requestInfo, Class<Object> dataClass, LoadCallback<Object> callback) {
        super(requestInfo, dataClass, callback);
    }

    @Override
    public boolean shouldCache() {
        return true;
    }

    @Override
    public Class<Object> getDataClass() {
        return null;
    }

    @Override
    public NetworkRequest<Object> createRequest() {
        return new NetworkRequest<>(HttpMethod.GET, "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js",
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(
                            String rawResponse,
                            String url,
                            Object response) {
                        // The default callback may be null, so it is checked before each report.
                        if (getDefaultCallback() != null) {
                            getDefaultCallback().onResult(ResultStatus.SUCCESS, rawResponse, response);
                        }
                    }

                    @Override
                    public void onFailure(
                            String url,
                            int code,
                            String message
                    ) {
                        // The failure is logged under a fixed category and key before any callback
                        // hears of it.
                        logConfigFailure("Wrapper", "ge_sdk_w_exist", code, message);
                        if (getDefaultCallback() != null) {
                            getDefaultCallback().onResult(ResultStatus.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }
                });
    }

}
