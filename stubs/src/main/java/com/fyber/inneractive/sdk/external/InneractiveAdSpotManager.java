package com.fyber.inneractive.sdk.external;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Fyber SDK's manager, which keeps the app's ad spots by id.
 */
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    final Map<String, InneractiveAdSpot> spots = new ConcurrentHashMap<>();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot() {
        InneractiveAdSpot spot = new InneractiveAdSpot();
        spots.put(String.valueOf(spots.size()), spot);
        return spot;
    }
}
