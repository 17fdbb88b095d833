package com.dalmeria.sdk.cache;

import java.io.File;

/**
 * A media file in the cache, with what is known of it; payload is null until the file is there.
 */
public final class CacheItem {
    public File payload;
    public final CacheEntry entry = new CacheEntry();
}
