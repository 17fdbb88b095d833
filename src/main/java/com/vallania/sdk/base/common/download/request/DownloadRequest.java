package com.vallania.sdk.base.common.download.request;

import com.vallania.sdk.base.common.download.internal.MultipleDownloadAgent;
import com.vallania.sdk.base.common.download.listener.DownloadResultListener;

/**
 * One file download into the cache. Its listeners may be replaced until it ends.
 */
public class DownloadRequest {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    public final String url;
    public volatile ProgressListener progressListener;
    private volatile DownloadResultListener resultListener;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public void setResultListener(DownloadResultListener listener) {
        this.resultListener = listener;
    }

    public DownloadResultListener getResultListener() {
        return resultListener;
    }

    /** Starts the download unless it is already running. */
    public void start() {
        MultipleDownloadAgent.instance.start(this);
    }
}
