/*
 * Holds a download listener only through a WeakReference, so a pending download does not keep it
 * alive; each callback is forwarded only if the listener has not been collected.
 */
package com.vallania.sdk.base.common.download;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Passes results on while the listener is still alive.
 */
public final class WeakListenerWrapper implements FileDownloadManager.FileDownloadListener {
    public final WeakReference<FileDownloadManager.FileDownloadListener> reference;

    public WeakListenerWrapper(WeakReference<FileDownloadManager.FileDownloadListener> reference) {
        this.reference = reference;
    }

    @Override
    public void onFinished(File file, String errMsg) {
        // Once the listener is collected, the result is dropped without notice; nothing else is
        // told.
        FileDownloadManager.FileDownloadListener listener = reference.get();
        if (listener != null) {
            listener.onFinished(file, errMsg);
        }
    }

    @Override
    public void onProgress(int percent) {
        FileDownloadManager.FileDownloadListener listener = reference.get();
        if (listener != null) {
            listener.onProgress(percent);
        }
    }
}
