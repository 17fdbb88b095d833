package com.solrivia.mobile.legacy.rendering.networking;

/** The outcome of a {@link BaseNetworkTask}; called on its background thread. */
public interface ResponseHandler {
    void onResponse(BaseNetworkTask.GetUrlResult response);

    void onError(String msg, long responseTime);

    void onErrorWithException(Exception e, long responseTime);
}
