package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

/**
 * Fyber interstitial adapter. It detects display through the Fyber fullscreen activity class and
 * tracks VAST playback.
 */
public class FyberInterstitialAdapter extends AdNetworkAdapter {
    public FyberConfig configHolder;

    public FyberInterstitialAdapter(AdNetworkParams params) {
        super(params, new AdSpec(new AdRequestParams(params.getAdContext(), params.getEventBus(), AdSdk.FYBER, AdUtilsKt.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.INTERSTITIAL, params.getAdSpec().getMediationSdk(), params.getAdSpec().getAdUnitId(), new VastPlayerTracker(AdSdk.FYBER, AdFormat.INTERSTITIAL, PlayerType.VAST, params.getEventBus(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null))));
        // onAdDisplayed reads configHolder, so it is loaded here before setUp.
        loadFyberConfig();
        initialize(params.getAdObject(), params.getAdSpec(), new FyberInterstitialEventMapper());
    }

    public final void loadFyberConfig() {
        this.configHolder = (FyberConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void createTracker(Object obj, AdSpec adSpec) {
        this.activityTracker = new FyberInterstitialTracker(obj, adSpec, configHolder);
    }

    /**
     * ON_AD_DISPLAYED is always posted. The remaining steps need the Fyber activity class at
     * runtime.
     */
    @Override
    public void onAdDisplayed(Object obj) {
        getEventBus().triggerEvent(AdEvent.ON_AD_DISPLAYED, obj);
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        Activity activity = ActivityProvider.getCurrentActivity();
        this.activityTracker.onActivityDisplayed(activity);
        getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // The tracker and ON_AD_ACTIVITY_DISPLAYED receive the activity even when it is null, but
        // the player and WebView scans need a non-null activity.
        if (activity != null) {
            String[] playerViewPackageKeys = this.configHolder.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViewByClassNames(activity, playerViewPackageKeys));
            getScanner().submit(new WebViewScanRequest(getAdNetworkParams().getEventBus(), AdJsonKey.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, this.configHolder.getWebViewConfig().getVastMD().intValue(), this.viewCallback, FyberInterstitialAdapter.class, "onAdDisplayed", null));
        }
    }
}
