// Stand-in for ironSource LevelPlay's AbstractAdapter (the SDK is not served): a network adapter.
package com.ironsource.mediationsdk;

public abstract class AbstractAdapter {
    private final String providerName;

    protected AbstractAdapter(String providerName) { this.providerName = providerName; }

    public String getProviderName() { return providerName; }
}
