package com.appharbr.sdk.adapter;

/**
 * Whether an ad was verified.
 */
public enum VerificationStatus {
    NOT_VERIFIED, VERIFIED, BLOCKED
}
