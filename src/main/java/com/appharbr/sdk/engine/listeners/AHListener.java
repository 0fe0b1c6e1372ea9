package com.appharbr.sdk.engine.listeners;

/**
 * The app's listener for what the SDK finds in its ads.
 */
public interface AHListener {
}
