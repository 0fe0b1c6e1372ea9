/*
 * IronSource banner config: keeps the "banner" section of the given JSON, runs the base parse,
 * then builds network details from that section's "raw" object.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceBannerConfig extends GamAdRequest {
    public RefStringConfigAdNetworksDetails networkDetails;

    public IronSourceBannerConfig(JSONObject config) {
        super(AdJsonKey.IRONSOURCE_BANNER_OBJECT, null, null);
        if (config != null && config.has("banner")) {
            // When config is null or has no "banner" key, json is not assigned here before parse
            // runs.
            this.json = config.optJSONObject("banner");
        }
        parse();
    }

    @Override
    public void parse() {
        super.parse();
        parseNetworkDetails();
    }

    public RefStringConfigAdNetworksDetails getNetworkDetails() {
        return this.networkDetails;
    }

    public final void parseNetworkDetails() {
        JSONObject raw = this.json.optJSONObject("raw");
        if (raw == null) {
            // A missing "raw" object yields default details, so getNetworkDetails returns an
            // object in both branches.
            this.networkDetails = new RefStringConfigAdNetworksDetails();
        } else {
            this.networkDetails = this.gson.fromJson(raw.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
