package com.vallania.sdk.flow.api;

/**
 * The result of an API call.
 */
public interface ApiResultCallback<T> {
    void onResult(T result);
}
