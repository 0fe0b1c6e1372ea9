package p.haeg.mediation;

/**
 * How deep to search an ad for its WebView: for a VAST and for a JSON creative.
 */
public class WebViewConfig {
    public Integer vastMD = 2;
    public Integer jsonMD = 2;

    public Integer getVastMD() {
        return vastMD;
    }

    public Integer getJsonMD() {
        return jsonMD;
    }
}
