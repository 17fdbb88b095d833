// Stand-in for ironSource LevelPlay's AdapterRepository: the network adapters the SDK has loaded, by
// provider name.
package com.ironsource.mediationsdk;

import java.util.concurrent.ConcurrentHashMap;

public class AdapterRepository {
    private static final AdapterRepository INSTANCE = new AdapterRepository();
    private final ConcurrentHashMap<String, AbstractAdapter> adapters = new ConcurrentHashMap<>();

    public static AdapterRepository getInstance() { return INSTANCE; }

    public ConcurrentHashMap<String, AbstractAdapter> getAdapters() { return adapters; }
}
