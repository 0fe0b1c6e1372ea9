package io.bidmachine;

/**
 * Stand-in for BidMachine's creative formats.
 */
public enum CreativeFormat {
    Banner, Video, Native
}
