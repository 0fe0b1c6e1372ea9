/*
 * Pulls a banner ad's session id, url, size, serve time and raw creative id out of a JSON object
 * found inside an AdColony ad view, and keeps them in public fields for later reads. The
 * constructor loads the AdColony banner config. Its object and JSON settings steer both the
 * reflective lookup of the view and the JSON extraction in collectData, and updateConfig reloads
 * it. collectData fills the fields, getData exposes the url, and clear resets the collected
 * values.
 */
package p.haeg.mediation;

import com.adcolony.sdk.AdColonyAdView;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfoHolder implements AdDataSource<Object> {
    public String adSessionId;
    public String rawCreativeId;
    public String adUrl;
    public final AdSdk adSdk;
    public AdColonyConfig config;
    public double serveTime;
    public int width = 0;
    public int height = 0;

    public AdInfoHolder(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadConfig();
    }

    public final void loadConfig() {
        // The cast expects the config manager to return an AdColonyConfig for the ADCOLONY/BANNER
        // pair; collectData reads its object and JSON settings, so config must be set first.
        this.config = (AdColonyConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

    @Override
    public Object getData() {
        return this.adUrl;
    }

    public String getAdSessionId() {
        return this.adSessionId;
    }

    public String getAdUrl() {
        return this.adUrl;
    }

    public String getRawCreativeId() {
        return this.rawCreativeId;
    }

    @Override
    public void collectData(WeakReference<Object> adRef) {
        AdColonyAdView adColonyAdView;
        // Returns without changes when the reference is empty, the AdColony view class is not on
        // the classpath, or no AdColonyAdView is found inside the referenced object; the fields
        // then keep the values of an earlier ad.
        if (adRef == null || adRef.get() == null || !ClassChecker.isClassAvailable("com.adcolony.sdk.AdColonyAdView") || (adColonyAdView = ReflectionFinder.find(AdJsonKey.ADCOLONY_BANNER_OBJECT, AdColonyAdView.class, adRef.get(), this.config.getObjectConfig().getMd())) == null) {
            return;
        }
        // The JSON is located inside the found view using the JSON config, resolved for this SDK
        // and the banner format; a null result leaves every field unchanged.
        JSONObject adJson = JsonExtractor.extract(AdJsonKey.ADCOLONY_BANNER_JSON, adColonyAdView, this.config.getJsonConfig().getMe(), this.config.getJsonConfig().getKeys(), this.config.getJsonConfig().getActualMd(this.adSdk, AdFormat.BANNER));
        if (adJson != null) {
            try {
                // Missing keys become null for strings and 0 for the size, so each successful
                // extraction overwrites these four values from a previous ad.
                this.adSessionId = adJson.optString("ad_session_id", null);
                this.adUrl = adJson.optString("url", null);
                this.width = adJson.optInt("width", 0);
                this.height = adJson.optInt("height", 0);
                // serve_time and raw_ad_creative_id sit under info.device_info, and both keep
                // earlier values when that path is absent. If "info" is not an object,
                // getJSONObject throws, and the catch keeps whatever was already set.
                if (adJson.has("info") && adJson.getJSONObject("info").has("device_info")) {
                    JSONObject deviceInfo = adJson.getJSONObject("info").getJSONObject("device_info");
                    this.serveTime = deviceInfo.optDouble("serve_time", 0.0d);
                    this.rawCreativeId = deviceInfo.optString("raw_ad_creative_id", "");
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * The config and adSdk are kept, so the same holder can collect the next ad after this reset.
     */
    public void clear() {
        adSessionId = null;
        rawCreativeId = null;
        adUrl = null;
        serveTime = 0;
        width = 0;
        height = 0;
    }

    @Override
    public void updateConfig() {
        loadConfig();
    }
}
