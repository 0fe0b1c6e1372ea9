/*
 * Hands out the fixed AdJsonKey under which each value of a Fyber ad spot is read. Every getter
 * returns a constant and holds no state, so calls may come in any order and from any thread.
 */
package p.haeg.mediation;

/**
 * The reflection ids of what is read out of a Fyber ad spot.
 */
public class FyberReflectionKeys {
    public AdJsonKey getSpotsMapKey() {
        return AdJsonKey.FYBER_SPOTS_MAP;
    }

    public AdJsonKey getMetadataKey() {
        return AdJsonKey.FYBER_METADATA;
    }

    public AdJsonKey getPlacementKey() {
        return AdJsonKey.FYBER_PLACEMENT;
    }

    public AdJsonKey getFullscreenControllerKey() {
        return AdJsonKey.FYBER_FULLSCREEN_CONTROLLER;
    }

    public AdJsonKey getVideoUrlKey() {
        return AdJsonKey.FYBER_VIDEO_URL;
    }

    public AdJsonKey getVideoUrlFallbackKey() {
        return AdJsonKey.FYBER_VIDEO_URL;
    }

    public AdJsonKey getMraidKey() {
        return AdJsonKey.FYBER_MRAID;
    }
}
