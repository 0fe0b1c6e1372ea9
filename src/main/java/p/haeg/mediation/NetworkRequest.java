package p.haeg.mediation;

/**
 * One HTTP request: its method, address (absolute, or a path on the report server), JSON body and
 * the listener of its response.
 */
public class NetworkRequest<T> {
    public final HttpMethod method;
    public final String url;
    public final String body;
    public final ResponseListener<T> listener;
    public volatile boolean cancelled;

    public NetworkRequest(HttpMethod method, String url, ResponseListener<T> listener) {
        this(method, url, null, listener);
    }

    public NetworkRequest(HttpMethod method, String url, String body, ResponseListener<T> listener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }
}
