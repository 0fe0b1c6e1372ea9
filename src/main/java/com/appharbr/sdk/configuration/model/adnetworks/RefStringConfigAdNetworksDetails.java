package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * A string to read out of an ad object: under key, at least ml characters long; reg is the pattern
 * that picks a value out of it.
 */
public class RefStringConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    public String key = "";
    public int ml;
    public String reg = "";

    public String getKey() {
        return key;
    }

    public int getMl() {
        return ml;
    }

    public String getReg() {
        return reg;
    }
}
