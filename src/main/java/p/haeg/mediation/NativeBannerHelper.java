/*
 * Follows the AdDataSource cycle: the constructor runs updateConfig, collectData searches the ad
 * with the raw details, and the JSON it finds stays in json for getData and getCreativeId until
 * release clears it.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Reads an ad's JSON with the "raw" path of the format's config for its mediation: the JSON that
 * holds the configured keys, and its creative id under the configured value key.
 */
public class NativeBannerHelper implements AdDataSource<Object> {
    public final AdSdk mediationSdk;
    public final AdFormat adFormat;
    public final AdJsonKey adJsonKey;
    public RefJsonConfigAdNetworksDetails config;
    public JSONObject json;

    public NativeBannerHelper(AdSdk mediationSdk, AdFormat adFormat, AdJsonKey adJsonKey) {
        this.mediationSdk = mediationSdk;
        this.adFormat = adFormat;
        this.adJsonKey = adJsonKey;
        updateConfig();
    }

    @Override
    public Object getData() {
        return json;
    }

    @Override
    public void collectData(WeakReference<Object> adRef) {
        Object ad = adRef == null ? null : adRef.get();
        if (ad != null) {
            // If the weak reference has been cleared, the previous JSON is kept; a search that
            // finds nothing replaces it with null.
            json = JsonExtractor.extract(adJsonKey, ad, config.getMe(), config.getKeys(), config.getActualMd(mediationSdk, adFormat));
        }
    }

    @Override
    public void updateConfig() {
        Object formatConfig = ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(mediationSdk, adFormat);
        // A section that is not a BaseAdConfig yields empty details rather than failing the cast.
        config = formatConfig instanceof BaseAdConfig ? ((BaseAdConfig) formatConfig).getRawConfig() : new RefJsonConfigAdNetworksDetails();
    }

    public String getCreativeId() {
        // Null before a successful collect, after release, or when the value key is missing from
        // the JSON that was found.
        return json == null ? null : json.optString(config.getValue(), null);
    }

    public String getAdIdentifier() {
        return getCreativeId();
    }

    public void release() {
        json = null;
    }
}
