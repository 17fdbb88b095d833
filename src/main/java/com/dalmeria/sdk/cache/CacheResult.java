package com.dalmeria.sdk.cache;

/**
 * The answer of a cache lookup: item is null when the URL is not cached.
 */
public final class CacheResult {
    public final CacheItem item;

    public CacheResult(CacheItem item) {
        this.item = item;
    }
}
