package com.google.android.gms.ads;

/**
 * Stand-in for one mediation adapter's response: its class and its error, if it failed.
 */
public class AdapterResponseInfo {
    final String adapterClassName;
    final AdError adError;

    public AdapterResponseInfo(String adapterClassName, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return adError;
    }
}
