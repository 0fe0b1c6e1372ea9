package com.adcolony.sdk;

/**
 * Stand-in for an AdColony zone.
 */
public class AdColonyZone {
    final String zoneId;

    public AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
