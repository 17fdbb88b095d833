package com.dalmeria.sdk.action;

/**
 * The calls an ad page makes to the SDK.
 */
public interface AdBridge {
    void open(String url);

    void close();
}
