package com.appharbr.sdk.configuration.model.adnetworks;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * A reflection path of the remote config: md is the depth to search an ad object's fields to; amd
 * overrides it per mediation ("MAX") or per mediation and format ("MAX_BANNER").
 */
public class RefGenericConfigAdNetworksDetails {
    public int md = 1;
    public Map<String, Integer> amd = new HashMap<>();

    public int getMd() {
        return md;
    }

    public int getActualMd(AdSdk sdk, AdFormat format) {
        if (amd == null || sdk == null) {
            return md;
        }
        Integer depth = format == null ? null : amd.get(sdk.name() + "_" + format.name());
        if (depth == null) {
            depth = amd.get(sdk.name());
        }
        return depth == null ? md : depth;
    }
}
