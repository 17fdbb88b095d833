package com.vallania.cdn;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad CDN and click servers that the vallania SDK downloads creatives from and
 * follows clicks through. It serves, on 127.0.0.1, the files and redirects it is started with
 * (path to answer) and counts the requests of each path; any other path is a 404.
 */
public final class CdnStandIn implements AutoCloseable {

    /** One answer: a status, its headers and body. */
    public static final class Answer {
        public final int status;
        public final Map<String, String> headers;
        public final byte[] body;

        public Answer(int status, Map<String, String> headers, byte[] body) {
            this.status = status;
            this.headers = headers;
            this.body = body;
        }

        public static Answer file(String contentType, byte[] body) {
            return new Answer(200, Map.of("Content-Type", contentType), body);
        }

        public static Answer redirect(String location) {
            return new Answer(302, Map.of("Location", location), new byte[0]);
        }
    }

    private final HttpServer server;
    public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    private CdnStandIn(HttpServer server) {
        this.server = server;
    }

    public static CdnStandIn start(Map<String, Answer> answers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CdnStandIn cdn = new CdnStandIn(server);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            cdn.requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            Answer answer = answers.get(path);
            if (answer == null) {
                answer = new Answer(404, Map.of(), new byte[0]);
            }
            answer.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        });
        server.start();
        return cdn;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int count(String path) {
        AtomicInteger n = requests.get(path);
        return n == null ? 0 : n.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
