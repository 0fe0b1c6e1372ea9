/*
 * Fixes the rewarded format and the AppLovin rewarded JSON key, so only the mediation is left to
 * choose.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Reads an AppLovin rewarded ad's JSON.
 */
public class AppLovinAdDataSource extends NativeBannerHelper {
    public AppLovinAdDataSource(AdSdk mediationSdk) {
        super(mediationSdk, AdFormat.REWARDED, AdJsonKey.APPLOVIN_REWARDED_JSON_WEBVIEW);
    }
}
