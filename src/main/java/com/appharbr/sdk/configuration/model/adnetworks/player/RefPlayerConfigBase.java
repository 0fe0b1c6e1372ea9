package com.appharbr.sdk.configuration.model.adnetworks.player;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * How to find an ad's player: the class names of its player views (pvk).
 */
public class RefPlayerConfigBase extends RefGenericConfigAdNetworksDetails {
    public List<String> pvk = new ArrayList<>();

    public List<String> getPlayerViewPackageKeys() {
        return pvk;
    }
}
