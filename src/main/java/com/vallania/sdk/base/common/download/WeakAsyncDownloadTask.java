/*
 * Task form of a weak-listener download: run passes the stored url and listener to
 * FileDownloadManager.downloadFileWithWeak on the thread that runs it.
 */
package com.vallania.sdk.base.common.download;

/**
 * Runs {@link FileDownloadManager#downloadFileWithWeak} on the io pool.
 */
public final class WeakAsyncDownloadTask implements Runnable {
    public final String url;
    public final FileDownloadManager.FileDownloadListener listener;

    public WeakAsyncDownloadTask(String url, FileDownloadManager.FileDownloadListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        FileDownloadManager.downloadFileWithWeak(url, listener);
    }
}
