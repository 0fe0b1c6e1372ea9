package com.appharbr.sdk.engine;

/**
 * The engine's entry class.
 */
public class AppHarbr {
    public static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }
}
