package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Reads an AppLovin rewarded ad's JSON by the tracking path of its config, from when it starts.
 */
public class AppLovinRewardedTracker extends AppLovinAdDataSource {
    public AppLovinRewardedTracker(AdSdk mediationSdk) {
        super(mediationSdk);
    }

    public void start(RefJsonConfigAdNetworksDetails trackingConfig, AdSdk mediationSdk) {
        config = trackingConfig;
    }
}
