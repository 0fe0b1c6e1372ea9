/*
 * Adapts an AppLovin rewarded ad. The constructor builds an AdSpec naming both AppLovin fullscreen
 * activity classes and a player tracker chosen by audio support. It installs an
 * AppLovinRewardedTracker as the spec's data source, loads the rewarded config, then initializes.
 * On display it reports each activity it finds, submits a WebView scan of it and looks for the
 * player view. When no current activity exists, it polls for one. config is read by startTracking,
 * the scan, the poller and the player lookup.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

public class RewardedAppLovinAd extends AdNetworkAdapter {

    public AppLovinRewardedConfig config;
    /**
     * The same object is the spec's data source, so startTracking starts the very tracker that
     * createTracker hands to its handler.
     */
    public final AppLovinRewardedTracker tracker;

    public RewardedAppLovinAd(AdNetworkParams adNetworkParams) {
        super(adNetworkParams, createAdRequest(adNetworkParams));
        tracker = new AppLovinRewardedTracker(adNetworkParams.getAdSpec().getMediationSdk());
        // createTracker returns without a handler while this is null, and it casts this value to
        // AppLovinAdDataSource.
        getAdSpec().adDataSource = tracker;
        this.loadConfig();
        initialize(adNetworkParams.getAdObject(), adNetworkParams.getAdSpec(), null);
    }

    /**
     * Static because it runs as the super(...) argument, before any instance field exists;
     * createPlayer and fullscreenActivityNames are static for the same reason.
     */
    public static AdSpec createAdRequest(AdNetworkParams adNetworkParams) {
        return new AdSpec(new AdRequestParams(
                adNetworkParams.getAdContext(),
                adNetworkParams.getEventBus(),
                AdSdk.APPLOVIN,
                fullscreenActivityNames(),
                AdFormat.REWARDED,
                adNetworkParams.getAdSpec().getMediationSdk(),
                adNetworkParams.getAdSpec().getAdUnitId(),
                createPlayer(adNetworkParams)
        ));
    }

    /**
     * Returns a new list on each call; onAdDisplayed passes it to hasActivityClasses.
     */
    public static List<String> fullscreenActivityNames() {
        ArrayList<String> fullscreenAdClassNames = new ArrayList<>();
        fullscreenAdClassNames.add("com.applovin.adview.AppLovinFullscreenActivity");
        fullscreenAdClassNames.add("com.applovin.adview.AppLovinFullscreenThemedActivity");
        return fullscreenAdClassNames;
    }

    @Override
    public JSONObject getAdData(Object ad) {
        // Reads through activityTracker, so createTracker must have assigned one. A null source or
        // null data gives null, and non-null data is cast to JSONObject.
        AdDataSource dataSource = activityTracker.getDataSource();
        if (dataSource == null) return null;
        Object data = dataSource.getData();
        if (data != null) {
            return (JSONObject) data;
        }
        return null;
    }

    public final void reportAdDisplayed(Object source) {
        // Scans source for the APPLOVIN_REWARDED_JSON_WEBVIEW WebView using the config's JSON
        // data, and sends any result to viewCallback.
        getScanner().submit(new WebViewScanRequest(getAdSpec().getCoroutineScope(), AdJsonKey.APPLOVIN_REWARDED_JSON_WEBVIEW, source, config.getWebViewConfig().getJsonMD(), viewCallback, RewardedAppLovinAd.class, "onAdDisplayed", null));
    }

    @Override
    public void startTracking() {
        tracker.start(config.getTrackingConfig(), getAdSpec().getMediationSdk());
    }

    // Polls for the fullscreen activity until it shows up or the configured timeout elapses.
    public final void retryActivityLookup() {
        // The interval, duration and repeat count all come from the config's activity-polling
        // entry.
        PollerManager.INSTANCE.startPolling(
                new PollerParams(
                        config.getActivityPollingConfig().getInterval(),
                        config.getActivityPollingConfig().getDuration(),
                        config.getActivityPollingConfig().getRepeatCount(),
                        getAdSpec().getCoroutineScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        "o3",
                        "o3"
                ),
                ActivityProvider::getCurrentActivity,
                activity -> {
                    // A null activity from the lookup is skipped.
                    if (activity != null) {
                        onActivityDisplayed(activity);
                    }
                    return Unit.INSTANCE;
                }

        );

    }

    public final void loadConfig() {
        this.config = (AppLovinRewardedConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }


    public static PlayerTracker createPlayer(AdNetworkParams adNetworkParams) {
        // With AudioTrack support it uses AudioTrackPlayerTracker under the AUDIO_TRACK key;
        // otherwise it uses MediaPlayerTracker under the MEDIA_PLAYER key. Both get the JSON
        // player type.
        return AudioTrackSupport.INSTANCE.isSupported(AppHarbr.getContext())
                ? new AudioTrackPlayerTracker(createPlayerConfig(adNetworkParams, AdJsonKey.APPLOVIN_REWARDED_JSON_AUDIO_TRACK))
                : new MediaPlayerTracker(createPlayerConfig(adNetworkParams, AdJsonKey.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams adNetworkParams, AdJsonKey audioKey) {
        return new PlayerConfig(
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                PlayerType.JSON,
                adNetworkParams.getEventBus(),
                audioKey,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                audioKey.toString(),
                PlayerConfigOwner.AD,
                null
        );
    }

    public final void onActivityDisplayed(Activity activity) {
        getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        reportAdDisplayed(activity);
        // Player view class names come from the JSON player config, and ON_AD_PLAYER_DATA_READY
        // fires only when a view is found.
        View playerView = ViewFinder.findViewByClassNames(activity, config.getPlayerConfig(PlayerType.JSON).getPlayerViewPackageKeys().toArray(new String[0]));
        if (playerView != null) {
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, playerView);
        }
    }

    @Override
    public void createTracker(Object adObject, AdSpec adSpec) {
        // Without a data source no handler is created, and activityTracker keeps its previous value.
        AdDataSource dataSource = getAdSpec().getAdDataSource();
        if (dataSource == null) return;
        // Replaces any earlier handler each time it is called with a data source present.
        this.activityTracker = new AppLovinRewardedAdHandler(adObject, adSpec, NativeFormat.REWARDED_AD_JSON, (AppLovinAdDataSource) dataSource);
    }

    @Override
    public void onAdDisplayed(Object ad) {
        // The spec's activity is handled before ON_AD_DISPLAYED fires. A non-null current activity
        // is handled again below, so one display can fire ON_AD_ACTIVITY_DISPLAYED and submit a
        // scan twice.
        onActivityDisplayed(getAdNetworkParams().getAdSpec().getActivity());
        getEventBus().triggerEvent(AdEvent.ON_AD_DISPLAYED, ad);
        // Returns early when hasActivityClasses rejects the fullscreen class names, before the
        // instanceof check that names AppLovinFullscreenActivity.
        if (!hasActivityClasses(fullscreenActivityNames())) return;

        Activity activity = ActivityProvider.getCurrentActivity();
        // Only an AppLovinFullscreenActivity instance reaches activityTracker, but any non-null
        // activity still goes to onActivityDisplayed.
        if (activity instanceof AppLovinFullscreenActivity) {
            activityTracker.onActivityDisplayed(activity);
        }
        if (activity != null) {
            onActivityDisplayed(activity);
        } else {
            // No activity is showing yet, so it polls for one instead of stopping here.
            retryActivityLookup();
        }
    }

    @Override
    public Object getAdView(Object ad) {
        // Returns null for every ad, while processAdView returns the ad unchanged.
        return null;
    }

    @Override
    public Object processAdView(Object ad, String adContent) {
        return ad;
    }

}
