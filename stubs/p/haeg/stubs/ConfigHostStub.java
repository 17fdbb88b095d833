// Stand-in for the ad-quality SDK's config host (its CDN), which can't be had here. It serves the
// blocklist ("/<key>/config.json") and the wrapper script ("/<key>/wrapper.js") it is started with, for
// the one SDK key it knows; any other key is refused with 403, as the host refuses an inactive key.
package p.haeg.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigHostStub implements AutoCloseable {
    private final HttpServer server;
    private final String sdkKey;
    private final String blocklist;
    private final String wrapperScript;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1, on a free port. */
    public ConfigHostStub(String sdkKey, String blocklist, String wrapperScript) throws IOException {
        this.sdkKey = sdkKey;
        this.blocklist = blocklist;
        this.wrapperScript = wrapperScript;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The host to point the SDK at, e.g. "http://127.0.0.1:40123". */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths asked for, in order. */
    public List<String> requests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.split("/");
        if (parts.length != 3) {
            send(exchange, 404, "");
        } else if (!parts[1].equals(sdkKey)) {
            send(exchange, 403, "inactive");
        } else if (parts[2].equals("config.json")) {
            send(exchange, 200, blocklist);
        } else if (parts[2].equals("wrapper.js")) {
            send(exchange, 200, wrapperScript);
        } else {
            send(exchange, 404, "");
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
