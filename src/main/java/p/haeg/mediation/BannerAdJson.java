package p.haeg.mediation;

import org.json.JSONObject;

/**
 * Config read from the "banner" key of the given JSON.
 */
public class BannerAdJson extends BannerJsonBase {
    public BannerAdJson(JSONObject jSONObject) {
        super(jSONObject, "banner");
    }
}
