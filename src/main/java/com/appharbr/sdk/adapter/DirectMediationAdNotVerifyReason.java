package com.appharbr.sdk.adapter;

/**
 * Why an ad of a direct network integration was not verified.
 */
public enum DirectMediationAdNotVerifyReason {
    AD_VALIDATED_ON_DISPLAY
}
