package com.dalmeria.sdk.media;

import com.dalmeria.sdk.cache.CacheItem;
import com.dalmeria.sdk.cache.MediaCache;
import com.dalmeria.sdk.download.DownloadRegistry;

import java.io.File;

/**
 * Media of one load: the disk cache the files go to, the downloads under way, and entry, the file
 * of this load once it is there.
 */
public final class MediaDownloader {
    public final MediaCache videoCache;
    public final DownloadRegistry registry;
    public final CacheItem entry = new CacheItem();

    public MediaDownloader(File cacheDir, DownloadRegistry registry) {
        this.videoCache = new MediaCache(cacheDir);
        this.registry = registry;
    }
}
