package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for an ad's response: the adapters tried and the one that served it.
 */
public class ResponseInfo {
    final List<AdapterResponseInfo> adapterResponses;
    final String mediationAdapterClassName;

    public ResponseInfo(List<AdapterResponseInfo> adapterResponses, String mediationAdapterClassName) {
        this.adapterResponses = adapterResponses;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
