/*
 * Turns an AdLoadRequest into a single HTTP exchange. createRequest supplies a NetworkRequest with
 * the url, method, optional JSON body, listener and cancelled flag, and the url is moved onto
 * baseUrl. The response code then decides between the listener's onSuccess and onFailure. A
 * successful body is also parsed with Gson into the request's data class.
 */
package p.haeg.mediation;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends each request over HTTP in the background and hands the response to its listener. A
 * request that gets no answer is tried again while it can retry.
 */
public class ReportSender {
    /**
     * The server's address: requests go to its origin, under their own path.
     */
    public static volatile String baseUrl = "https://rumcdn.geoedge.be";
    public static final ReportSender instance = new ReportSender();
    public final Gson gson = new Gson();

    public static ReportSender getInstance() {
        return instance;
    }

    public void send(AdLoadRequest<?> request) {
        TaskExecutor.getInstance().execute(new AdTask(() -> perform(request)));
    }

    /**
     * Keeps only the raw path and query of url and puts baseUrl in front, so "/v1/timeout?id=7"
     * becomes baseUrl + "/v1/timeout?id=7"; any scheme, host or fragment in url is dropped.
     */
    public static String resolve(String url) {
        URI uri = URI.create(url);
        return baseUrl + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public final <T> void perform(AdLoadRequest<T> request) {
        NetworkRequest<T> networkRequest = request.createRequest();
        // Set before sending so that loader names the NetworkRequest whose cancelled flag is
        // checked below; each retry replaces it with a new one.
        request.loader = networkRequest;
        String url = resolve(networkRequest.url);
        int code;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(networkRequest.method.name());
            connection.setUseCaches(request.shouldCache());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (networkRequest.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(networkRequest.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which may be null; a
            // null stream gives an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : read(in);
            connection.disconnect();
        } catch (IOException e) {
            // Retries recurse on this same thread, each rebuilding the NetworkRequest. Once
            // canRetry is false, the failure is reported with code -1 and the exception message,
            // unless the request was cancelled.
            if (request.canRetry()) {
                request.incrementRetry();
                perform(request);
            } else if (!networkRequest.cancelled) {
                networkRequest.listener.onFailure(url, -1, String.valueOf(e.getMessage()));
            }
            return;
        }
        // A cancel that lands while the call is in flight suppresses both listener callbacks.
        if (networkRequest.cancelled) {
            return;
        }
        if (code < 200 || code >= 300) {
            networkRequest.listener.onFailure(url, code, body);
            return;
        }
        T response = null;
        Class<T> type = request.getDataClass();
        // A parse error is only logged, so onSuccess still receives the raw body, with a null
        // response.
        if (type != null && !body.isEmpty()) {
            try {
                response = gson.fromJson(body, type);
            } catch (JsonParseException e) {
                Logger.logException(e);
            }
        }
        networkRequest.listener.onSuccess(body, url, response);
    }

    static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns 0 or -1, and the stream is closed by
            // try-with-resources.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
