package com.appharbr.sdk.configuration.model.adnetworks;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON to read out of an ad object: one that holds all of keys, found among the first me values
 * searched; value is the key whose value is wanted.
 */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
    public int me;
    public List<String> keys = new ArrayList<>();
    public String value = "";

    public int getMe() {
        return me;
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getValue() {
        return value;
    }
}
