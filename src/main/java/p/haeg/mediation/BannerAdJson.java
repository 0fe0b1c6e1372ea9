/*
 * Config wrapper that hands BaseAdConfig the given JSON with the "banner" key.
 */
package p.haeg.mediation;

import org.json.JSONObject;

public class BannerAdJson extends BaseAdConfig {
    public BannerAdJson(JSONObject json) {
        super(json, "banner");
    }
}
