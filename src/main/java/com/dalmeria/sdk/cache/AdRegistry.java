package com.dalmeria.sdk.cache;

import com.dalmeria.sdk.auction.Ad;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ads handed to the host activity, by number. An ad is held weakly: it goes once nothing else
 * holds it.
 */
public final class AdRegistry {
    public static final WeakHashMap<Ad, Integer> ads = new WeakHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private AdRegistry() {
    }

    public static int register(Ad ad) {
        synchronized (ads) {
            Integer id = ads.get(ad);
            if (id == null) {
                id = NEXT.getAndIncrement();
                ads.put(ad, id);
            }
            return id;
        }
    }

    public static Ad get(int id) {
        synchronized (ads) {
            for (Map.Entry<Ad, Integer> entry : ads.entrySet()) {
                if (entry.getValue() == id) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
