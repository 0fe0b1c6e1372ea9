package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for a Fyber fullscreen unit controller.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController<Object> {
    public boolean isAvailable() {
        return true;
    }
}
