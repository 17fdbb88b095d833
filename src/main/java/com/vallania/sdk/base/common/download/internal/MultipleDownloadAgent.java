/*
 * Deduplicates downloads by url. start queues a DownloadRunnable on the io pool only when no
 * request for that url is in requestMap, and the runnable removes its own entry when done.
 */
package com.vallania.sdk.base.common.download.internal;

import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.executor.ExecutorManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running downloads by url; each runs once on the io pool.
 */
public final class MultipleDownloadAgent {

    public static final MultipleDownloadAgent instance = new MultipleDownloadAgent();

    public final ConcurrentHashMap<String, DownloadRequest> requestMap = new ConcurrentHashMap<>();

    private MultipleDownloadAgent() {
    }

    public void start(DownloadRequest request) {
        // A second request for a running url is dropped, along with its listeners.
        if (requestMap.putIfAbsent(request.url, request) == null) {
            ExecutorManager.submitIO(new DownloadRunnable(request));
        }
    }
}
