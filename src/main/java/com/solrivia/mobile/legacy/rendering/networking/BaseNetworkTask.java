/*
 * execute hands each call to a shared pool and, on that pool thread, sorts the outcome for the
 * optional handler; request opens the connection with the timeouts read from PrebidMobile at that
 * moment, writes any body and reads the status and body.
 */
package com.solrivia.mobile.legacy.rendering.networking;

import androidx.annotation.Nullable;

import com.solrivia.mobile.legacy.PrebidMobile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request of the renderer, run on a background thread: a GET, or a POST of a JSON body.
 */
public class BaseNetworkTask {

    /**
     * A cached pool reuses idle threads and adds new ones on demand, so requests never queue;
     * daemon threads don't hold the JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "solrivia-network");
        thread.setDaemon(true);
        return thread;
    });

    public static class GetUrlResult {
        public int statusCode;
        public String responseString;
    }

    private BaseNetworkTask() {
    }

    /** A 2xx status reaches onResponse, any other onError, a failed connection onErrorWithException. */
    public static void execute(String url, @Nullable String jsonBody, @Nullable ResponseHandler handler) {
        EXECUTOR.execute(() -> {
            // Times passed to the error callbacks count from here, covering connect, send and
            // read.
            long start = System.currentTimeMillis();
            try {
                GetUrlResult result = request(url, jsonBody);
                // With no handler, as in fire-and-forget calls, the request still runs and its
                // outcome, even an exception, is dropped.
                if (handler == null) {
                    return;
                }
                // Integer division keeps the hundreds digit: 204 / 100 is 2, a success, while 304
                // / 100 is 3 and goes to onError.
                if (result.statusCode / 100 == 2) {
                    handler.onResponse(result);
                } else {
                    handler.onError("http status: " + result.statusCode, System.currentTimeMillis() - start);
                }
            } catch (Exception e) {
                if (handler != null) {
                    handler.onErrorWithException(e, System.currentTimeMillis() - start);
                }
            }
        });
    }

    private static GetUrlResult request(String url, @Nullable String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(PrebidMobile.getTimeoutMillis());
            connection.setReadTimeout(PrebidMobile.getSocketTimeoutMillis());
            // A null body keeps the default GET; any body, even an empty string, makes a POST.
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            GetUrlResult result = new GetUrlResult();
            result.statusCode = connection.getResponseCode();
            // From 400 up the error stream is read, as getInputStream throws for those codes; it
            // is null when there is no body.
            InputStream in = result.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStream body = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    // Decoded as UTF-8 whatever charset the server declares; responseString stays
                    // null when there was no stream.
                    result.responseString = bytes.toString("UTF-8");
                }
            }
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
