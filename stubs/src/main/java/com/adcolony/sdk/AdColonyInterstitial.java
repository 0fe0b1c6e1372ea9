package com.adcolony.sdk;

/**
 * Stand-in for an AdColony interstitial of a zone.
 */
public class AdColonyInterstitial {
    final String zoneId;

    public AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
