/*
 * Reads the first bid of an IronSource banner's bidding payload by reflection. collectData finds a
 * JSON string in the ad under a config key built from the ad unit id. It then URL-decodes that
 * string's adMarkup, parses it and keeps seatbid.bid[0] along with its creative id. Once a bid is
 * held, collectData does nothing until reset; updateConfig reloads the IronSource banner config.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceBannerParser implements AdDataSource<Object> {

    public IronSourceBannerConfig config;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final String adUnitId;

    public JSONObject adObject;
    public String creativeId = null;

    public IronSourceBannerParser(
            IronSourceBannerConfig config,
            AdSdk sdk,
            AdFormat adFormat,
            String adUnitId
    ) {
        this.config = config;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void collectData(WeakReference<Object> adRef) {
        if (adObject != null) return;
        try {
            // The network key is a format pattern whose placeholder receives adUnitId.
            String configKey = String.format(config.getNetworkDetails().getKey(), adUnitId);
            ExtractResult<String> objectString = ValueExtractor.extract(AdJsonKey.IRONSOURCE_BANNER_OBJECT, adRef.get(), configKey, 28);
            if (objectString == null) return;
            // optString returns "" when adMarkup is absent, so the decoded data is empty and
            // parsing is skipped.
            String adMarkup = new JSONObject(objectString.getString()).optString("adMarkup");
            String data = URLDecoder.decode(adMarkup, "utf-8");
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataJson = new JSONObject(data);
                if (dataJson.has("seatbid")) {
                    if (dataJson.getJSONObject("seatbid").has("bid")) {
                        JSONArray bids = dataJson.getJSONObject("seatbid").getJSONArray("bid");
                        if (bids.length() > 0) {
                            adObject = bids.getJSONObject(0);
                            // Prefers "creativeId", then "crid"; if neither is present, optString
                            // leaves an empty string.
                            creativeId = (adObject.has("creativeId") ?
                                    adObject.optString("creativeId") :
                                    adObject.optString("crid"));
                        }
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException ex) {}
    }

    public void reset() {
        adObject = null;
        creativeId = null;
    }

    @Override
    public Object getData() {
        // Always returns null; the parsed bid is reachable only through adObject and creativeId.
        return null;
    }

    public final void loadConfig() {
        config = (IronSourceBannerConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }

    @Override
    public void updateConfig() {
        loadConfig();
    }
}
