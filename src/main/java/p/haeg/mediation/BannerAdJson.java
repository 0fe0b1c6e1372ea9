package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Config read from the "banner" key of the given JSON.
 */
public class BannerAdJson extends BaseAdConfig {
    public BannerAdJson(JSONObject jSONObject) {
        super(jSONObject, "banner");
    }
}
