// Stand-in for the Solrivia SDK's servers (see the class comment).
package com.solrivia.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Solrivia SDK's servers (credentials rotator, stats, events, ping, bid exchange
 * and the tracking URLs that bids carry), one plain HTTP server on 127.0.0.1. It answers each path
 * with the data it was started with (200, JSON), a path without data with 204 (no content), and
 * keeps every request it got. Point the SDK at it with the setting
 * {@code solrivia.server=<url()>} (or {@code solrivia.server.<host>} for one host).
 */
public final class SolriviaServer implements AutoCloseable {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    private final HttpServer server;
    private final Map<String, String> answers;
    private final List<Request> requests = new ArrayList<>();

    private SolriviaServer(Map<String, String> answers) throws IOException {
        this.answers = new ConcurrentHashMap<>(answers);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8);
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
            }
            String answer = this.answers.get(path);
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Starts on 127.0.0.1, on a free port; answers maps a path to its JSON answer. */
    public static SolriviaServer start(Map<String, String> answers) throws IOException {
        return new SolriviaServer(answers);
    }

    /** Sets the answer of a path, e.g. data that names this server's own address. */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests got so far for this path. */
    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
