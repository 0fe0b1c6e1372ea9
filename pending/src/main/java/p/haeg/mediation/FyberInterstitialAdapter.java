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
public class FyberInterstitialAdapter extends FullscreenAdapterBase {
    public FyberConfig configHolder;

    public FyberInterstitialAdapter(AdapterParams params) {
        super(params, new DisplayDetector(new DisplayDetectorParams(params.getContextReference(), params.getEventSource(), AdSdk.FYBER, ClassFinder.findClass("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.INTERSTITIAL, params.getAdSpec().getMediationSdk(), params.getAdSpec().getAdUnitId(), new PlayerTrackerHolder(new VastPlayerTracker(AdSdk.FYBER, AdFormat.INTERSTITIAL, PlayerType.VAST, params.getEventSource(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null)))));
        // onAdDisplayed reads configHolder, so it is loaded here before setUp.
        loadFyberConfig();
        setUp(params.getAdObject(), params.getAdSpec(), new FyberInterstitialEventMapper());
    }

    public final void loadFyberConfig() {
        this.configHolder = (FyberConfig) ConfigManager.getInstance().getConfig(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void createTracker(Object obj, AdSpec adSpec) {
        this.tracker = new FyberInterstitialTracker(obj, adSpec, (FyberInterstitialConfig) getParams().getNetworkConfig());
    }

    /**
     * ON_AD_DISPLAYED is always posted. The remaining steps need the Fyber activity class at
     * runtime.
     */
    @Override
    public void onAdDisplayed(Object obj) {
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, obj);
        if (!Utils.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        Activity activity = ActivityProvider.getCurrentActivity();
        this.tracker.onActivityDisplayed(activity);
        getEventBus().post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        // The tracker and ON_AD_ACTIVITY_DISPLAYED receive the activity even when it is null, but
        // the player and WebView scans need a non-null activity.
        if (activity != null) {
            String[] playerViewPackageKeys = this.configHolder.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findPlayerViews(activity, playerViewPackageKeys));
            getScanner().submit(new WebViewScanRequest(getParams().getEventSource(), AdJsonKey.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, this.configHolder.getWebViewConfig().getVastMD().intValue(), this.callbackHandler, FyberInterstitialAdapter.class, "onAdDisplayed", null));
        }
    }
}
