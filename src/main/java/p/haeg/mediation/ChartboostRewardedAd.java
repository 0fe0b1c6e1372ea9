/*
 * Adapts a Chartboost rewarded ad to the player-based tracking flow. Static helpers build the
 * AdSpec handed to the superclass: its request names the CBImpressionActivity class and carries an
 * MRAID player config inside a tracker chosen by whether the player is enabled. On load and on
 * display, notifyWebView submits a web view scan. On display the code also finds the impression
 * activity, by reflection or else as the current activity, and passes it to the activity tracker
 * and the event bus. When the load-time scan finds no web view, the listener is told the ad was
 * validated on display.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.view.CBImpressionActivity;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;

public class ChartboostRewardedAd extends AdNetworkAdapter {

    public ChartboostPlayer chartboostConfig;

    public ChartboostRewardedAd(AdNetworkParams params) {
        // The helper is static because it must run before super; it builds the tracker, which
        // builds the player config.
        super(params, createPlayerParams(params), false);
        // chartboostConfig is still null during super(...) and is assigned before initialize, so
        // code reached from initialize can read it.
        loadConfig();
        initialize(params.getAdObject(), params.getAdSpec(), null);
    }

    public static PlayerTracker createTracker(AdNetworkParams params) {
        // The tracker kind is fixed by the player setting at construction time.
        if (PlayerSettings.INSTANCE.isPlayerEnabled()) {
            return new PlayerAdTracker(createPlayerConfig(params));
        }
        return new WebAdTracker(createPlayerConfig(params));
    }

    public static AdSpec createPlayerParams(AdNetworkParams params) {
        AdRequestParams eventParams = new AdRequestParams(
                params.getAdContext(),
                params.getEventBus(),
                AdSdk.CHARTBOOST,
                AdUtilsKt.wrapInList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                params.getAdSpec().getMediationSdk(),
                params.getAdSpec().getAdUnitId(),
                createTracker(params)
        );
        return new AdSpec(eventParams);
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams params) {
        return new PlayerConfig(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                PlayerType.MRAID,
                params.getEventBus(),
                AdJsonKey.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Only the load-time scan passes a callback, so only it can report validation on display.
        notifyWebView(ad, "onAdLoaded", this::onWebViewReady);
    }

    public final void loadConfig() {
        // Cast to ChartboostPlayer; a config of another type throws ClassCastException.
        chartboostConfig = (ChartboostPlayer) ConfigManager.getInstance()
                .getSdkConfig().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void showActivity(Object ad) {
        // Without the activity class, the ad object itself is scanned and player data is signalled
        // at once.
        if (!ClassChecker.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) {
            notifyWebView(ad, "onAdDisplayed", null);
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
            return;
        }
        // The reflective lookup uses the config id, and its callback receives the found activity
        // or null.
        ReflectionFinder.find(
                AdJsonKey.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                CBImpressionActivity.class,
                ad,
                chartboostConfig.getId(),
                activity -> {
                    CBImpressionActivity impressionActivity = activity;
                    if (impressionActivity == null) {
                        try {
                            // A current activity of another type throws ClassCastException, which
                            // is logged, leaving the activity null.
                            impressionActivity = (CBImpressionActivity) ActivityProvider.getCurrentActivity();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    // Fired even when no activity was found, with null as its payload.
                    getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, impressionActivity);
                    if (impressionActivity != null) {
                        notifySurfaceView(impressionActivity);
                        activityTracker.onActivityDisplayed(impressionActivity);
                        notifyWebView(impressionActivity, "onAdDisplayed", null);
                    } else {
                        notifyWebView(ad, "onAdDisplayed", null);
                        getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
                    }
                }
        );
    }

    @Override
    public void createTracker(Object ad, AdSpec spec) {
        activityTracker = new PlayerActivityTracker(ad, spec, null, chartboostConfig);
    }

    @Override
    public void reset() {
        // Reloads the network config so a reset picks up the current values from ConfigManager.
        loadConfig();
    }

    @Override
    public void onAdDisplayed(Object source) {
        super.onAdDisplayed(source);
        // With the player off, readiness is signalled immediately with the source, before the
        // activity handling.
        if (!PlayerSettings.INSTANCE.isPlayerEnabled()) {
            getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, source);
        }
        // An Activity source is handled directly; any other source goes through the activity
        // lookup in showActivity.
        if (source instanceof Activity) {
            activityTracker.onActivityDisplayed((Activity) source);
            getEventBus().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, source);
            notifySurfaceView((Activity) source);
            notifyWebView(source, "onAdDisplayed", null);
        } else {
            showActivity(source);
        }
    }

    public final void notifySurfaceView(Activity source) {
        // A SurfaceView is searched for only when the player is enabled, and an event fires only
        // if one is found.
        if (PlayerSettings.INSTANCE.isPlayerEnabled()) {
            View surfaceView = ViewFinder.findViewByClassNames(source, new String[]{"android.view.SurfaceView"});
            if (surfaceView != null) {
                getEventBus().triggerEvent(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
            }
        }
    }

    public final void notifyWebView(Object source, String action, WebViewCallback onReady) {
        // Reads activityTracker for the mediation SDK, so createTracker must have run before any
        // scan is submitted.
        getScanner().submit(
                new WebViewScanRequest(
                        getAdNetworkParams().getEventBus(),
                        AdJsonKey.CHARTBOOST_REWARDED_WEBVIEW,
                        source,
                        chartboostConfig.getConfig().getActualMd(activityTracker.getMediationSdk(), AdFormat.REWARDED),
                        viewCallback,
                        ChartboostRewardedAd.class,
                        action,
                        onReady == null ? null : webView -> onReady.onReady((WebView) webView)
                )
        );
    }

    public final Unit onWebViewReady(WebView webView) {
        // A found web view needs nothing more here.
        if (webView != null) {
            return Unit.INSTANCE;
        }
        // no web view was found, so the ad is reported as validated on display
        if (getAdNetworkParams().getListener() != null) {
            getAdNetworkParams().getListener().validate(
                    getAdNetworkParams().getAdSpec().getAdObject(),
                    AdFormat.REWARDED,
                    AdSdk.CHARTBOOST,
                    getAdNetworkParams().getAdSpec().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdNetworkParams().getAdSpec().getPlacementId(),
                    getAdNetworkParams().getTrackingName()
            );
        }
        return Unit.INSTANCE;
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onReady(WebView webView);
    }
}
