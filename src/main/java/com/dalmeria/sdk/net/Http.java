/*
 * Sends one POST with a protobuf body and returns the whole answer as bytes, or throws an
 * ApiException whose code says where it failed. The connected flag is set once the output stream
 * opens. It splits timeouts and I/O errors into connect-phase codes (701, 700) and later ones
 * (702).
 */
package com.dalmeria.sdk.net;

import com.dalmeria.sdk.http.ResponseCodeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts an encoded message and reads the encoded answer, turning each way of failing into an
 * ApiException.
 */
public final class Http {
    public static final String CONTENT_TYPE = "application/x-protobuf";

    private Http() {
    }

    public static byte[] post(String url, byte[] body, int timeoutMs) throws ApiException {
        HttpURLConnection connection = null;
        boolean connected = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            try (OutputStream output = connection.getOutputStream()) {
                // Reaching here means the connection is open, so any timeout or I/O error from now
                // on counts as a read failure.
                connected = true;
                output.write(body);
            }
            int status = connection.getResponseCode();
            // Any status but 200 is an error, and its body is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new ResponseCodeException(status, connection.getResponseMessage());
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toByteArray();
            }
        } catch (SocketTimeoutException e) {
            // A timeout while connecting gives 701, and one after the body went out gives 702; for
            // example, a server slower to answer than timeoutMs gives 702.
            throw new ApiException(connected ? 702 : 701, String.valueOf(e.getMessage()));
        } catch (ConnectException e) {
            throw new ApiException(700, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            // The two catches above must come first because both exceptions are IOExceptions.
            throw new ApiException(connected ? 702 : 700, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
