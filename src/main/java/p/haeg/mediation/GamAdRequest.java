package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * The config of one request-based format, beside its raw, core and prebid parts: the object under
 * format in root, or an empty one, read by parse(): where the ad's tag JSON is ("tag"), the pattern of its id ("regex") and where its
 * data is ("data").
 */
public class GamAdRequest extends BaseAdConfig {
    public final Gson gson = new GsonBuilder().create();
    public final AdJsonKey adJsonKey;
    public JSONObject json;
    public RefJsonConfigAdNetworksDetails tagConfig = new RefJsonConfigAdNetworksDetails();
    public RefStringConfigAdNetworksDetails regexConfig = new RefStringConfigAdNetworksDetails();
    public RefStringConfigAdNetworksDetails dataConfig = new RefStringConfigAdNetworksDetails();

    public GamAdRequest(AdJsonKey adJsonKey, JSONObject root, String format) {
        super(root, format);
        this.adJsonKey = adJsonKey;
        json = root != null && format != null ? root.optJSONObject(format) : null;
        if (json == null) {
            json = new JSONObject();
        }
        parse();
    }

    public void parse() {
        tagConfig = read("tag", RefJsonConfigAdNetworksDetails.class, new RefJsonConfigAdNetworksDetails());
        regexConfig = read("regex", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
        dataConfig = read("data", RefStringConfigAdNetworksDetails.class, new RefStringConfigAdNetworksDetails());
    }

    public final <T> T read(String key, Class<T> type, T empty) {
        JSONObject part = json.optJSONObject(key);
        return part == null ? empty : gson.fromJson(part.toString(), type);
    }

    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public RefStringConfigAdNetworksDetails getRegexConfig() {
        return regexConfig;
    }

    /**
     * The string under the data key in the ad object, searched to the depth for the mediation
     * and format.
     */
    public String extractData(Object ad, AdSdk mediationSdk, AdFormat format) {
        ExtractResult<Object> found = ValueExtractor.extract(adJsonKey, ad, dataConfig.getKey(), dataConfig.getActualMd(mediationSdk, format));
        return found == null ? null : found.getString();
    }
}
