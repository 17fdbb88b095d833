/*
 * Fans one download's progress out to the listeners that FileDownloadManager keeps in
 * pendingListeners under this url.
 */
package com.vallania.sdk.base.common.download;

import com.vallania.sdk.base.common.download.request.DownloadRequest;

import java.util.List;

/**
 * Sends a download's progress to every listener waiting for its url.
 */
public final class RequestProgressListener implements DownloadRequest.ProgressListener {
    public final String url;

    public RequestProgressListener(String url) {
        this.url = url;
    }

    @Override
    public void onProgress(int percent) {
        // Locks the shared map for the whole loop, so listeners can't be added or removed
        // mid-iteration; each listener's onProgress runs while that lock is held.
        synchronized (FileDownloadManager.pendingListeners) {
            List<FileDownloadManager.FileDownloadListener> listeners = FileDownloadManager.pendingListeners.get(url);
            // No entry means no one waits for the url any more, so the progress is dropped.
            if (listeners == null) {
                return;
            }
            for (FileDownloadManager.FileDownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        }
    }
}
