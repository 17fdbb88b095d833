/*
 * Keeps one file in dir per URL. find reports a cached item, stamped with the file's modification
 * time, only when that file exists as a regular file.
 */
package com.dalmeria.sdk.cache;

import java.io.File;

/**
 * Media files kept on disk, one per URL.
 */
public final class MediaCache {
    public final File dir;

    public MediaCache(File dir) {
        this.dir = dir;
    }

    public File fileFor(String url) {
        // Example: a 20-character URL whose hashCode is 255 maps to dir/ff_20. A negative hash
        // gives eight hex digits.
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public CacheResult find(String url) {
        File file = url == null ? null : fileFor(url);
        if (file == null || !file.isFile()) {
            return new CacheResult(null);
        }
        CacheItem item = new CacheItem();
        item.payload = file;
        item.entry.timestamp = file.lastModified();
        return new CacheResult(item);
    }
}
