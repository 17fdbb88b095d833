package com.dalmeria.sdk.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads under way, by URL, each with the requests waiting for it; lock guards both.
 */
public final class DownloadRegistry {
    /**
     * The requests waiting for one URL.
     */
    public static final class Entry {
        public final List<Object> callbacks = new ArrayList<>();
    }

    public final Object lock = new Object();
    public final Map<String, Entry> entries = new HashMap<>();

    public Entry getEntry(String url) {
        synchronized (lock) {
            Entry entry = entries.get(url);
            if (entry == null) {
                entry = new Entry();
                entries.put(url, entry);
            }
            return entry;
        }
    }

    /**
     * Takes out the entry of a finished download.
     */
    public Entry finish(String url) {
        synchronized (lock) {
            Entry entry = entries.remove(url);
            return entry != null ? entry : new Entry();
        }
    }
}
