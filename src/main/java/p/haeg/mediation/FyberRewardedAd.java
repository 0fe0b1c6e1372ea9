/*
 * Adapts a Fyber rewarded ad to the shared AdNetworkAdapter flow. The constructor builds a
 * REWARDED AdSpec naming the Fyber fullscreen activity and an audio-track player tracker. It then
 * loads the Fyber rewarded config, wraps it in a FyberAdSpotWrapper as the spec's data source, and
 * calls initialize. createTracker reuses that wrapper for FyberRewardedAdHandler. On load, a
 * WebView is found in the ad by reflection and passed to viewCallback. On display, events fire
 * and, when the current activity is Fyber's, the player view is reported.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import kotlinx.coroutines.Dispatchers;

public class FyberRewardedAd extends AdNetworkAdapter {

    /**
     * Holds null until loadConfig runs. The wrapper reads it, onAdLoaded uses its VAST WebView
     * data, and onAdDisplayed uses its player view class names.
     */
    public FyberConfig fyberConfig;

    public FyberRewardedAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new AdSpec(
                new AdRequestParams(
                        adNetworkParams.getAdContext(),
                        adNetworkParams.getEventBus(),
                        AdSdk.FYBER,
                        AdUtilsKt.wrapInList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                        AdFormat.REWARDED,
                        adNetworkParams.getAdSpec().getMediationSdk(),
                        adNetworkParams.getAdSpec().getAdUnitId(),
                        new AudioTrackPlayerTracker(
                                new PlayerConfig(
                                        AdSdk.FYBER,
                                        AdFormat.REWARDED,
                                        PlayerType.VAST,
                                        adNetworkParams.getEventBus(),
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
        // Must come after loadConfig, because the wrapper receives fyberConfig when it is built.
        // createTracker later casts this data source to FyberAdSpotWrapper.
        getAdSpec().adDataSource = new FyberAdSpotWrapper(this.fyberConfig, adNetworkParams.getAdSpec().getMediationSdk(), AdFormat.REWARDED, adNetworkParams.getAdSpec().getAdUnitId(), new FyberReflectionKeys());
        initialize(adNetworkParams.getAdObject(), adNetworkParams.getAdSpec(), new FyberRewardedInterceptor());
    }

    @Override
    public void createTracker(Object adObject, AdSpec adSpec) {
        // The handler shares the spec's FyberAdSpotWrapper instance, so both read one data source;
        // any other data-source type there would throw ClassCastException.
        this.activityTracker = new FyberRewardedAdHandler(adObject, adSpec, (FyberAdSpotWrapper) getAdSpec().getAdDataSource());
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Searches the ad under the FYBER_REWARDED_VAST_WEBVIEW key using the config's VAST data.
        // A null result is dropped, so viewCallback only receives a found view.
        ReflectionFinder.find(AdJsonKey.FYBER_REWARDED_VAST_WEBVIEW, WebView.class, ad, this.fyberConfig.getWebViewConfig().getVastMD(), viewObject -> {
            if (viewObject != null) {
                viewCallback.onViewFound(viewObject);
            }
        });
    }

    public final void loadConfig() {
        // Casts the REWARDED Fyber entry from the SDK config. Calling this again replaces
        // fyberConfig, but not the reference already given to the wrapper.
        this.fyberConfig = (FyberConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        // Fires before the class check, so listeners get ON_AD_DISPLAYED even when the Fyber
        // activity class is absent.
        getEventBus().triggerEvent(AdEvent.ON_AD_DISPLAYED, ad);
        // Returns early when the Fyber activity class cannot be found, so the instanceof check
        // that names it below is only reached when the class resolves.
        if (!ClassChecker.isClassAvailable("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity")) return;

        Activity activity = ActivityProvider.getCurrentActivity();
        // Player and activity events fire only when the current activity is Fyber's fullscreen
        // activity; any other activity, or null, ends the method without them.
        if (activity instanceof InneractiveFullscreenAdActivity) {
            activityTracker.onActivityDisplayed(activity);

            String[] playerViewClassNames = this.fyberConfig.getPlayerConfig(PlayerType.VAST).getPlayerViewPackageKeys().toArray(new String[0]);
            // playerView is null when no view matches the class names, and ON_AD_PLAYER_DATA_READY
            // is still fired with that value.
            View playerView = ViewFinder.findViewByClassNames(activity, playerViewClassNames);

            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
            getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        }
    }
}
