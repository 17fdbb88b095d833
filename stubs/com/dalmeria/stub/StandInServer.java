// Stand-in for the dalmeria ad, report and event servers (see the class comment).
package com.dalmeria.stub;

import com.dalmeria.sdk.bid.AdResponse2;
import com.dalmeria.sdk.bid.EventResponse;
import com.dalmeria.sdk.bid.ReportEnvelope;
import com.dalmeria.sdk.proto.ReportEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the dalmeria ad, report and event servers and the files an ad points to (VAST
 * documents, images, tracking URLs), on 127.0.0.1. POST /ad answers the ad it was started with for
 * the placement asked for (an AdResponse2 with code 1), or code 101 when it has none; POST /report
 * and /event answer success with the status set in answerStatus (200 by default); a GET answers the
 * file put under its path, else an empty 200. Every request is kept in requests. Given an
 * SSLContext it serves https, as ads need for their media.
 */
public final class StandInServer {
    /**
     * One request as it came.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public final Map<String, AdResponse2> ads;
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public volatile int answerStatus = 200;
    private final HttpServer server;

    public StandInServer(Map<String, AdResponse2> ads) throws IOException {
        this(ads, null);
    }

    public StandInServer(Map<String, AdResponse2> ads, SSLContext ssl) throws IOException {
        this.ads = ads;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (ssl != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        String scheme = server instanceof HttpsServer ? "https" : "http";
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Request> requestsTo(String path) {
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

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        byte[] answer;
        int status = 200;
        if (path.equals("/ad")) {
            AdResponse2 ad = ads.get(ReportEnvelope.parser().parseFrom(body).placementId);
            if (ad == null) {
                ad = new AdResponse2();
                ad.code = 101;
                ad.message = "no fill";
            }
            answer = ad.toByteArray();
        } else if (path.equals("/report") || path.equals("/event")) {
            status = answerStatus;
            EventResponse event = new EventResponse();
            event.code = 1;
            ReportEvent report = new ReportEvent();
            report.code = 1;
            answer = path.equals("/event") ? event.toByteArray() : report.toByteArray();
        } else {
            answer = files.containsKey(path) ? files.get(path) : new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(answer);
        }
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
