package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlinx.coroutines.Dispatchers;

/**
 * Rewarded adapter for Fyber inneractive fullscreen ads. It always tracks VAST creatives with an
 * AudioTrack player, whatever the device supports.
 */
public class FyberRewardedAd extends AdNetworkAdapter {

    public FyberConfig fyberConfig;

    public FyberRewardedAd(AdNetworkParams adNetworkParamsHolder) {
        super(adNetworkParamsHolder, new AdSpec(
                new AdRequestParams(
                        adNetworkParamsHolder.getAdContext(),
                        adNetworkParamsHolder.getEventBus(),
                        AdSdk.FYBER,
                        AdUtilsKt.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                        AdFormat.REWARDED,
                        adNetworkParamsHolder.getAdSpec().getMediationSdk(),
                        adNetworkParamsHolder.getAdSpec().getAdUnitId(),
                        new AudioTrackPlayerTracker(
                                new PlayerConfig(
                                        AdSdk.FYBER,
                                        AdFormat.REWARDED,
                                        PlayerType.VAST,
                                        adNetworkParamsHolder.getEventBus(),
                                        AdJsonKey.FYBER_REWARDED_VAST_AUDIO_TRACK,
                                        Dispatchers.getDefault(),
                                        Dispatchers.getMain(),
                                        AdJsonKey.FYBER_REWARDED_VAST_AUDIO_TRACK.toString(),
                                        PlayerConfigOwner.AD,
                                        null
                                )
                        )
                )));

        // Config is loaded before initialize because onAdLoaded and onAdDisplayed read fyberConfig.
        this.loadConfig();
        getAdSpec().adDataSource = new FyberAdSpotWrapper(this.fyberConfig, adNetworkParamsHolder.getAdSpec().getMediationSdk(), AdFormat.REWARDED, adNetworkParamsHolder.getAdSpec().getAdUnitId(), new FyberReflectionKeys());
        initialize(adNetworkParamsHolder.getAdObject(), adNetworkParamsHolder.getAdSpec(), new FyberRewardedInterceptor());
    }

    @Override
    public void createTracker(Object adObject, AdSpec adSpec) {
        // The data source is cast and passed on without a null check.
        this.activityTracker = new FyberRewardedAdHandler(adObject, adSpec, (FyberAdSpotWrapper) getAdSpec().getAdDataSource());
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Runs after the base load handling. Only a WebView that is found is forwarded to
        // viewCallback.
        ReflectionFinder.find(AdJsonKey.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, this.fyberConfig.getWebViewConfig().getVastMD(), viewObject -> {
            if (viewObject != null) {
                viewCallback.onViewFound(viewObject);
            }
        });
    }

    public final void loadConfig() {
        this.fyberConfig = (FyberConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        getEventBus().triggerEvent(AdEvent.ON_AD_DISPLAYED, ad);
        // The class is checked before the instanceof below references
        // InneractiveFullscreenAdActivity.
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) return;

        Activity activity = ActivityProvider.getCurrentActivity();
        if (activity instanceof InneractiveFullscreenAdActivity) {
            activityTracker.onActivityDisplayed(activity);

            String[] playerViewClassNames = this.fyberConfig.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            View playerView = ViewFinder.findViewByClassNames(activity, playerViewClassNames);

            // Here the player event fires even when playerView is null, and it comes before the
            // activity event. If the current activity is not the Fyber one, nothing beyond
            // ON_AD_DISPLAYED is sent, and there is no polling.
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        }
    }
}
