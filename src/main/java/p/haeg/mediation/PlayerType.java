package p.haeg.mediation;

/**
 * The kind of creative an ad's player plays.
 */
public enum PlayerType {
    VAST("vast"), MRAID("mraid"), JSON("json");

    public final String key;

    PlayerType(String key) {
        this.key = key;
    }
}
