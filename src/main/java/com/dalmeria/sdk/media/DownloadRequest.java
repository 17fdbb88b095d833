/*
 * Pairs a media URL with the registry it was filed in and the callback that MediaDownloadRunnable
 * later tells whether that file arrived or failed.
 */
package com.dalmeria.sdk.media;

import com.dalmeria.sdk.download.DownloadRegistry;
import com.dalmeria.sdk.render.VastLoadCallback;

/**
 * One ad waiting for a media download.
 */
public final class DownloadRequest {
    public final DownloadRegistry registry;
    public final VastLoadCallback callback;
    public final String url;

    public DownloadRequest(DownloadRegistry registry, VastLoadCallback callback, String url) {
        this.registry = registry;
        this.callback = callback;
        this.url = url;
    }
}
