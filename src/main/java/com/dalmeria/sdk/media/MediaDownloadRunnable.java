/*
 * Fetches one media URL into the file the video cache maps it to. On success the file and its
 * modified time go into the downloader's entry. In either case the registry's finish(url) hands
 * back the requests waiting on that URL, and each one gets onDownloaded or onDownloadFailed.
 */
package com.dalmeria.sdk.media;

import com.dalmeria.sdk.download.DownloadRegistry;
import com.dalmeria.sdk.render.BaseAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file into the cache, unless it is there already, then tells every request
 * waiting for that URL.
 */
public final class MediaDownloadRunnable implements Runnable {
    public final MediaDownloader downloader;
    public final BaseAdView adView;
    public final String url;
    public final DownloadRequest request;

    public MediaDownloadRunnable(MediaDownloader downloader, BaseAdView adView, String url, DownloadRequest request) {
        this.downloader = downloader;
        this.adView = adView;
        this.url = url;
        this.request = request;
    }

    @Override
    public void run() {
        File file = downloader.videoCache.fileFor(url);
        Exception failure = null;
        // A file already at the cache path is used without fetching it again.
        if (!file.isFile()) {
            try {
                download(file);
            } catch (Exception e) {
                failure = e;
            }
        }
        if (failure == null) {
            downloader.entry.payload = file;
            downloader.entry.entry.timestamp = file.lastModified();
        }
        // finish runs on failure too, so the waiters hear either way; each is told through its own
        // callback, not through this runnable's request.
        DownloadRegistry.Entry waiting = downloader.registry.finish(url);
        for (Object waiter : waiting.callbacks) {
            DownloadRequest each = (DownloadRequest) waiter;
            if (failure == null) {
                each.callback.onDownloaded(file);
            } else {
                each.callback.onDownloadFailed(failure);
            }
        }
    }

    private void download(File file) throws Exception {
        file.getParentFile().mkdirs();
        // The data is written to a sibling .part file and renamed only after the whole body is
        // read, so an interrupted download never leaves a file at the cache path that the isFile
        // check in run would take as finished.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(part)) {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            byte[] buffer = new byte[16384];
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new java.io.IOException("cannot keep " + file);
        }
    }
}
