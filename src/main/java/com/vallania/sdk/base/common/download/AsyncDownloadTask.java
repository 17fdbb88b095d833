/*
 * Wraps a url and a listener so a download with a strongly held listener can be handed to an
 * executor; run just calls FileDownloadManager.downloadFile on the thread that runs it.
 */
package com.vallania.sdk.base.common.download;

/**
 * Runs {@link FileDownloadManager#downloadFile} off the caller's thread.
 */
public final class AsyncDownloadTask implements Runnable {
    public final String url;
    public final FileDownloadManager.FileDownloadListener listener;

    public AsyncDownloadTask(String url, FileDownloadManager.FileDownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        FileDownloadManager.downloadFile(url, listener);
    }
}
