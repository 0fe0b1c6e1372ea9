package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for a Fyber ad spot: its loaded content and its unit controller.
 */
public class InneractiveAdSpot {
    Object adContent;
    InneractiveUnitController<?> controller;

    public Object getAdContent() {
        return adContent;
    }

    public boolean isReady() {
        return adContent != null;
    }

    public void addUnitController(InneractiveUnitController<?> controller) {
        this.controller = controller;
    }

    /** Stand-in for the network filling the spot with a loaded ad. */
    public void setAdContent(Object adContent) {
        this.adContent = adContent;
    }
}
