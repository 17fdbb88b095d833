package com.dalmeria.sdk.net;

import com.google.protobuf.Message;

/**
 * Told on the main thread how an ad request goes.
 */
public interface NetRequestCallback {
    void onRequestStart(NetRequest request);

    void handleResponse(long time, NetRequest request, Message response);

    void onRequestError(long time, ApiException exception);
}
