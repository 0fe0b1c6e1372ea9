/*
 * Fits a Fyber interstitial to the shared network adapter. It gives the base an AdSpec built
 * around the Fyber fullscreen activity with a VAST player tracker, then a tracker and an event
 * mapper. When the ad shows, onAdDisplayed fires the displayed event. If the Fyber activity class
 * is present, it then reports the current activity, looks up the player view by configured class
 * names and submits a WebView scan. The Fyber interstitial config is loaded in the constructor and
 * read by both the tracker and onAdDisplayed.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class FyberInterstitialAdapter extends AdNetworkAdapter {
    public FyberConfig fyberConfig;

    public FyberInterstitialAdapter(AdNetworkParams params) {
        // The VAST player tracker is keyed by the Fyber interstitial audio track key, runs on the
        // default and main dispatchers, and uses PlayerConfigOwner.AD.
        super(params, new AdSpec(new AdRequestParams(params.getAdContext(), params.getEventBus(), AdSdk.FYBER, AdUtilsKt.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"), AdFormat.INTERSTITIAL, params.getAdSpec().getMediationSdk(), params.getAdSpec().getAdUnitId(), new VastPlayerTracker(AdSdk.FYBER, AdFormat.INTERSTITIAL, PlayerType.VAST, params.getEventBus(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), AdJsonKey.FYBER_INTERSTITIAL_VAST_AUDIO_TRACK.toString(), PlayerConfigOwner.AD, null))));
        // onAdDisplayed reads fyberConfig, so it is loaded here before setUp.
        loadFyberConfig();
        initialize(params.getAdObject(), params.getAdSpec(), new FyberInterstitialEventMapper());
    }

    public final void loadFyberConfig() {
        this.fyberConfig = (FyberConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    @Override
    public void createTracker(Object ad, AdSpec adSpec) {
        // The tracker receives the same FyberConfig instance that this adapter holds.
        this.activityTracker = new FyberInterstitialTracker(ad, adSpec, fyberConfig);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        getEventBus().triggerEvent(AdEvent.ON_AD_DISPLAYED, ad);
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) {
            return;
        }
        // The activity may be null; the tracker and the activity-displayed event still receive it,
        // but the player lookup and WebView scan are skipped.
        Activity activity = ActivityProvider.getCurrentActivity();
        this.activityTracker.onActivityDisplayed(activity);
        getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            // Player view class names come from the VAST player config and are matched against the
            // activity's views; the result is published as player data.
            String[] playerViewPackageKeys = this.fyberConfig.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, ViewFinder.findViewByClassNames(activity, playerViewPackageKeys));
            // The scan looks for the VAST WebView in the activity using the config's VAST MD
            // value, reports through viewCallback, and names this class and method as its origin.
            getScanner().submit(new WebViewScanRequest(getAdNetworkParams().getEventBus(), AdJsonKey.FYBER_INTERSTITIAL_VAST_WEBVIEW, activity, this.fyberConfig.getWebViewConfig().getVastMD().intValue(), this.viewCallback, FyberInterstitialAdapter.class, "onAdDisplayed", null));
        }
    }
}
