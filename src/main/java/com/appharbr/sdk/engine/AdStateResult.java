package com.appharbr.sdk.engine;

/**
 * What became of an ad's check, from least to most severe.
 */
public enum AdStateResult {
    UNKNOWN, VERIFIED, REPORTED, BLOCKED
}
