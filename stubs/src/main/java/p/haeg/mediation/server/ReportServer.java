package p.haeg.mediation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the report and script server, which cannot be had here: an HTTP server on a
 * loopback port that records every request it receives, answers posts with {"status":"ok"},
 * serves the script it is given at every GET path, and answers a path with the status it is told
 * to fail with.
 */
public class ReportServer implements AutoCloseable {
    /** One request as it was received. */
    public static class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();
    public volatile String script = "";
    private final HttpServer server;

    public ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to point the library's server setting at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void failWith(String path, int status) {
        failures.put(path, status);
    }

    /** The requests received on a path, waiting up to five seconds for count of them. */
    public List<Received> awaitRequests(String path, int count) throws InterruptedException {
        for (int i = 0; i < 500 && requests(path).size() < count; i++) {
            Thread.sleep(10);
        }
        return requests(path);
    }

    public List<Received> requests(String path) {
        List<Received> found = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        received.add(new Received(exchange.getRequestMethod(), path, body));
        Integer failure = failures.get(path);
        int status = failure != null ? failure : 200;
        String answer = failure != null ? "failed" : "GET".equals(exchange.getRequestMethod()) ? script : "{\"status\":\"ok\"}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
