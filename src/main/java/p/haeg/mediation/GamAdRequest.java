package p.haeg.mediation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * The config of one request-based format: the object under format in root, or an empty one, read
 * by parse().
 */
public class GamAdRequest {
    public final Gson gson = new GsonBuilder().create();
    public final AdJsonKey adJsonKey;
    public JSONObject json;

    public GamAdRequest(AdJsonKey adJsonKey, JSONObject root, String format) {
        this.adJsonKey = adJsonKey;
        json = root != null && format != null ? root.optJSONObject(format) : null;
        if (json == null) {
            json = new JSONObject();
        }
    }

    public void parse() {
    }
}
