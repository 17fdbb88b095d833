// Stand-in for AdColony's AdColonyZone.
package com.adcolony.sdk;

/**
 * Carries only the zone ID.
 */
public class AdColonyZone {
    private final String zoneId;

    public AdColonyZone(String zoneId) { this.zoneId = zoneId; }

    public String getZoneID() { return zoneId; }
}
