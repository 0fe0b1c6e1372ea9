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

public class ChartboostRewardedAd extends BannerAdapter {

    public ChartboostPlayer playerAdapter;

    public ChartboostRewardedAd(AdNetworkParams params) {
        super(params, createPlayerParams(params), false);
        initAdapter();
        initialize(params.getAdObject(), params.getSpec(), null, null);
    }

    public static PlayerTracker createTracker(AdNetworkParams params) {
        if (PlayerSettings.INSTANCE.isPlayerEnabled()) {
            return new PlayerAdTracker(createPlayerConfig(params));
        }
        return new WebAdTracker(createPlayerConfig(params));
    }

    public static PlayerParams createPlayerParams(AdNetworkParams params) {
        PlayerEventParams eventParams = new PlayerEventParams(
                params.getContext(),
                params.getEventTracker(),
                AdSdk.CHARTBOOST,
                AdUtils.wrapInList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.REWARDED,
                params.getSpec().getSdk(),
                params.getSpec().getAdUnitId(),
                createTracker(params)
        );
        return new PlayerParams(eventParams);
    }

    public static PlayerConfig createPlayerConfig(AdNetworkParams params) {
        return new PlayerConfig(
                AdSdk.CHARTBOOST,
                AdFormat.REWARDED,
                PlayerType.MRAID,
                params.getEventTracker(),
                AdJsonKey.CHARTBOOST_REWARDED_MEDIA_PLAYER,
                Dispatchers.getDefault(),
                Dispatchers.getMain(),
                null,
                PlayerConfigOwner.AD,
                null
        );
    }

    @Override
    public void onAdLoaded(Object o) {
        super.onAdLoaded(o);
        notifyWebView(o, "onAdLoaded", this::onWebViewReady);
    }

    public final void initAdapter() {
        playerAdapter = (ChartboostPlayer) ConfigManager.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void showActivity(Object ad) {
        if (!ClassChecker.isClassPresent("com.chartboost.sdk.view.CBImpressionActivity")) {
            notifyWebView(ad, "onAdDisplayed", null);
            getEventListener().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
            return;
        }
        ProxyFactory.launch(
                AdJsonKey.CHARTBOOST_REWARDED_MRAID_ACTIVITY,
                CBImpressionActivity.class,
                ad,
                playerAdapter.getId(),
                activity -> {
                    CBImpressionActivity impressionActivity = (CBImpressionActivity) activity;
                    if (impressionActivity == null) {
                        try {
                            impressionActivity = (CBImpressionActivity) ActivityProvider.getActivity();
                        } catch (Exception e) {
                            Logger.log(e);
                        }
                    }
                    getEventListener().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, impressionActivity);
                    if (impressionActivity != null) {
                        notifySurfaceView(impressionActivity);
                        activityTracker.onActivityAttached(impressionActivity);
                        notifyWebView(impressionActivity, "onAdDisplayed", null);
                    } else {
                        notifyWebView(ad, "onAdDisplayed", null);
                        getEventListener().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, ad);
                    }
                }
        );
    }

    @Override
    public void createAdapter(Object obj, AdSpec spec) {
        activityTracker = new PlayerActivityTracker(obj, spec, null, (ChartboostPlayerFactory) getParams().getPlayerFactory());
    }

    @Override
    public void reload() {
        initAdapter();
    }

    @Override
    public void onShow(Object source) {
        super.onShow(source);
        if (!PlayerSettings.INSTANCE.isPlayerEnabled()) {
            getEventListener().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, source);
        }
        if (source instanceof Activity) {
            activityTracker.onActivityAttached((Activity) source);
            getEventListener().dispatch(AdEvent.ON_AD_ACTIVITY_DISPLAYED, source);
            notifySurfaceView((Activity) source);
            notifyWebView(source, "onAdDisplayed", null);
        } else {
            showActivity(source);
        }
    }

    public final void notifySurfaceView(Activity source) {
        if (PlayerSettings.INSTANCE.isPlayerEnabled()) {
            View surfaceView = ViewUtils.findView(source, new String[]{"android.view.SurfaceView"});
            if (surfaceView != null) {
                getEventListener().dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, surfaceView);
            }
        }
    }

    public final void notifyWebView(Object source, String action, WebViewCallback onReady) {
        getDispatcher().dispatch(
                new WebViewEvent(
                        getParams().getScope(),
                        AdJsonKey.CHARTBOOST_REWARDED_WEBVIEW,
                        source,
                        playerAdapter.getConfig().getActualMd(activityTracker.getNetwork(), AdFormat.REWARDED),
                        adInfo,
                        ChartboostRewardedAd.class,
                        action,
                        onReady == null ? null : webView -> onReady.onReady((WebView) webView)
                )
        );
    }

    public final Unit onWebViewReady(WebView webView) {
        if (webView != null) {
            return Unit.INSTANCE;
        }
        // no web view was found, so the ad is reported as validated on display
        if (getParams().getValidator() != null) {
            getParams().getValidator().validate(
                    getParams().getSpec().getView(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.CHARTBOOST,
                    getParams().getSpec().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getPlacement(),
                    getParams().getTrackingInfo()
            );
        }
        return Unit.INSTANCE;
    }

    @FunctionalInterface
    public interface WebViewCallback {
        Unit onReady(WebView webView);
    }
}
