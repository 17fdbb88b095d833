// Stand-in for the billing vendor's servers (see the class comment).
package com.privonor.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the billing vendor's servers (login, payment status, store orders, event feed),
 * which can't be had here. One HTTP server on this machine answers all their paths from the
 * {@link Data} it is started with: a login for a known project or social token, the invoices of a
 * payment token, the items of an order, the events of the feed. What the data doesn't hold is not
 * found: a payment token without invoices has paid nothing. The client is pointed at it with the
 * system property {@code com.privonor.android.mobile.serverUrl} set to {@link #url()}.
 */
public final class StandInServer {
    /**
     * What the server answers from. Invoice statuses are numbers, 1 CREATED, 2 PROCESSING, 3 DONE,
     * 4 CANCELED, 5 ERROR.
     */
    public static final class Data {
        private final Set<String> loginProjects = new HashSet<>();
        private final Set<Integer> oauth2Clients = new HashSet<>();
        private final Map<String, Set<String>> socialTokens = new HashMap<>();
        private final Map<String, JSONArray> invoices = new HashMap<>();
        private final Map<String, List<String>> orders = new HashMap<>();
        private final Map<Integer, JSONObject> events = new ConcurrentSkipListMap<>();

        public Data loginProject(String loginUuid) {
            loginProjects.add(loginUuid);
            return this;
        }

        public Data oauth2Client(int clientId) {
            oauth2Clients.add(clientId);
            return this;
        }

        public Data socialToken(String provider, String accessToken) {
            socialTokens.computeIfAbsent(provider, p -> new HashSet<>()).add(accessToken);
            return this;
        }

        public Data invoice(String paymentToken, long invoiceId, int status, Long orderId) {
            try {
                final JSONObject invoice = new JSONObject().put("invoice_id", invoiceId).put("status", status);
                if (orderId != null) {
                    invoice.put("order_id", orderId);
                }
                invoices.computeIfAbsent(paymentToken, t -> new JSONArray()).put(invoice);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Data order(long orderId, String... skus) {
            orders.put(String.valueOf(orderId), List.of(skus));
            return this;
        }

        public Data event(int id, JSONObject data) {
            events.put(id, data);
            return this;
        }

        /**
         * The events not yet marked processed.
         */
        public Set<Integer> eventIds() {
            return Set.copyOf(events.keySet());
        }
    }

    private final HttpServer server;
    private final Data data;
    private final Map<String, String> authCodes = new HashMap<>();

    /**
     * Starts on 127.0.0.1 at a free port.
     */
    public static StandInServer start(Data data) throws IOException {
        return new StandInServer(data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private StandInServer(Data data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, error("500", String.valueOf(e)));
            }
        });
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        final String[] parts = path.substring(1).split("/");
        final boolean post = exchange.getRequestMethod().equals("POST");
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final boolean authorized = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ");

        if (post && path.equals("/api/login/device/android")) {
            final String deviceId = new JSONObject(body).optString("device_id");
            if (data.loginProjects.contains(query.get("projectId")) && !deviceId.isEmpty()) {
                reply(exchange, 200, new JSONObject().put("token", jwt(deviceId, query.get("projectId"))));
            } else {
                reply(exchange, 404, error("003-003", "Project not found"));
            }
        } else if (post && parts.length == 4 && path.startsWith("/api/social/") && parts[3].equals("login_with_token")) {
            final String token = new JSONObject(body).optString("access_token");
            if (data.loginProjects.contains(query.get("projectId")) && acceptsSocial(parts[2], token)) {
                reply(exchange, 200, new JSONObject().put("token", jwt(parts[2] + ":" + token, query.get("projectId"))));
            } else {
                reply(exchange, 422, error("010-023", "Invalid social token"));
            }
        } else if (post && parts.length == 5 && path.startsWith("/api/oauth2/social/") && parts[4].equals("login_with_token")) {
            final String token = new JSONObject(body).optString("access_token");
            if (data.oauth2Clients.contains(parseInt(query.get("client_id"))) && acceptsSocial(parts[3], token)) {
                final String code = UUID.randomUUID().toString();
                authCodes.put(code, query.get("client_id") + "|" + parts[3] + ":" + token);
                reply(exchange, 200, new JSONObject().put("login_url", query.get("redirect_uri") + "?code=" + code));
            } else {
                reply(exchange, 422, error("010-023", "Invalid social token"));
            }
        } else if (post && path.equals("/api/oauth2/token")) {
            final Map<String, String> form = parseForm(body);
            final String grant = authCodes.remove(String.valueOf(form.get("code")));
            if (grant != null && grant.startsWith(form.get("client_id") + "|")) {
                reply(exchange, 200, new JSONObject()
                        .put("access_token", jwt(grant.substring(grant.indexOf('|') + 1), form.get("client_id")))
                        .put("refresh_token", UUID.randomUUID().toString())
                        .put("expires_in", 3600)
                        .put("token_type", "bearer"));
            } else {
                reply(exchange, 400, error("003-040", "Invalid code"));
            }
        } else if (!post && path.equals("/paystation2/api/payments/status")) {
            final JSONArray found = data.invoices.get(query.get("access_token"));
            reply(exchange, found != null ? 200 : 404, found != null ? new JSONObject().put("invoices_data", found) : new JSONObject());
        } else if (!post && parts.length == 6 && path.startsWith("/api/v2/project/") && parts[4].equals("order")) {
            final List<String> skus = authorized ? data.orders.get(parts[5]) : null;
            if (skus == null) {
                reply(exchange, authorized ? 404 : 401, error("404", "Order not found"));
            } else {
                final JSONArray items = new JSONArray();
                for (String sku : skus) {
                    items.put(new JSONObject().put("sku", sku).put("quantity", 1));
                }
                reply(exchange, 200, new JSONObject().put("order_id", parts[5]).put("content", new JSONObject().put("items", items)));
            }
        } else if (!post && path.equals("/events") && authorized) {
            final JSONArray events = new JSONArray();
            for (Map.Entry<Integer, JSONObject> event : data.events.entrySet()) {
                events.put(new JSONObject().put("id", event.getKey()).put("data", event.getValue()));
            }
            reply(exchange, 200, new JSONObject().put("events", events));
        } else if (post && parts.length == 3 && parts[0].equals("events") && parts[2].equals("processed") && authorized) {
            final boolean removed = data.events.remove(parseInt(parts[1])) != null;
            reply(exchange, removed ? 200 : 404, new JSONObject());
        } else {
            reply(exchange, authorized || !path.startsWith("/events") ? 404 : 401, error("404", "Not found"));
        }
    }

    private boolean acceptsSocial(String provider, String token) {
        return data.socialTokens.getOrDefault(provider, Set.of()).contains(token);
    }

    /**
     * An unsigned JWT: the client checks only its form.
     */
    private static String jwt(String subject, String audience) throws Exception {
        final int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(new JSONObject().put("sub", subject).put("aud", audience).toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    private static JSONObject error(String code, String description) {
        final JSONObject error = new JSONObject();
        try {
            error.put("error", new JSONObject().put("code", code).put("description", description));
        } catch (Exception ignored) {
            // Only a null name fails.
        }
        return error;
    }

    private static Integer parseInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String raw) {
        final Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, JSONObject body) throws IOException {
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
