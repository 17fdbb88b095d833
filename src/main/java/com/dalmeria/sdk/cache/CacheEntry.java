package com.dalmeria.sdk.cache;

/**
 * What is known of a cached media file.
 */
public final class CacheEntry {
    public long timestamp;
    public int width;
    public int height;
    public long duration;
    public String format = "";
}
