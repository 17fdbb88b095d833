// Stand-in for AdColony's AdColonyInterstitial (the SDK is not served).
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;

    public AdColonyInterstitial(String zoneId) { this.zoneId = zoneId; }

    public String getZoneID() { return zoneId; }
}
