/*
 * The ad formats that configuration and reports name.
 */
package com.appharbr.sdk.engine.adformat;

public enum AdFormat {
    BANNER, INTERSTITIAL, NATIVE, REWARDED
}
