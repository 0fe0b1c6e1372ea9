package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for a Fyber unit controller.
 */
public class InneractiveUnitController<T> {
}
