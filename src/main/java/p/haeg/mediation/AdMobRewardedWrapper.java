/*
 * Adapts AdMob rewarded-ad callbacks so the SDK can track, and possibly block, each loaded ad.
 * loadCallback is the listener returned by getListenerObject. On load it stores the ad in the
 * AHAdMobRewardedAd held by adRef and picks the serving adapter. It then builds tracking data in a
 * background AdTask. After that, on the main thread, it informs the app's load callback, saves the
 * app's own FullScreenContentCallback and installs contentCallback in its place. adRef,
 * adController, adData and fullScreenCallback are shared across these steps, and releaseResources
 * puts the app's callback back on the ad.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import kotlin.Unit;

public class AdMobRewardedWrapper extends BaseAdWrapper<AHAdMobRewardedAd> {
    public FullScreenContentCallback fullScreenCallback;
    public RewardedAdConfig rewardedAdConfig;
    public RewardedAdLoadCallback userLoadCallback;
    /**
     * Listener handed to AdMob for loads; it reaches the app's userLoadCallback only through
     * notifyLoaded or the failure path.
     */
    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(final RewardedAd rewardedAd) {
            super.onAdLoaded(rewardedAd);
            AdMobRewardedWrapper.this.resetState();
            // With no AHAdMobRewardedAd in the weak reference there is nothing to track, so the
            // app is told at once and neither tracking nor the callback swap happens.
            if (AdMobRewardedWrapper.this.adRef.get() == null) {
                AdMobRewardedWrapper.this.notifyLoaded(rewardedAd);
                return;
            }
            AdMobRewardedWrapper.this.adRef.get().setRewardedAd(rewardedAd);
            String adapterClassName = null;
            // Takes the first adapter response with no error and a non-empty class name; for
            // responses [A failed, B served, C served] the name of B is used.
            Iterator<AdapterResponseInfo> it = rewardedAd.getResponseInfo().getAdapterResponses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                AdapterResponseInfo next = it.next();
                if (next.getAdError() == null && !TextUtils.isEmpty(next.getAdapterClassName())) {
                    adapterClassName = next.getAdapterClassName();
                    break;
                }
            }
            // When every response failed or had an empty name, the AdMob SDK name is used as the
            // adapter name.
            if (adapterClassName == null) {
                adapterClassName = AdSdk.ADMOB.getName();
            }
            // Effectively final copy, since the loop reassigns adapterClassName and the lambda
            // cannot capture it.
            final String finalAdapterName = adapterClassName;
            // Tracking runs on the TaskExecutor; the second lambda moves to the main thread to
            // notify the app and swap callbacks.
            TaskExecutor.getInstance().execute(new AdTask(() -> {
                // adRef is checked again because the weak reference can be cleared between
                // scheduling and running the task.
                if (AdMobRewardedWrapper.this.adRef != null && AdMobRewardedWrapper.this.adRef.get() != null) {
                    AdSpec adSpec = AdMobRewardedWrapper.this.createAdSpec(AdMobRewardedWrapper.this.adRef.get(), null, null);
                    ResponseTracker.trackResponseInfo(rewardedAd.getResponseInfo(), adSpec);
                    ResponseTracker.trackAdapter(rewardedAd, adSpec, finalAdapterName);
                    AdMobRewardedWrapper.this.adData = AdFactory.INSTANCE.createAdData(AdMobRewardedWrapper.this.createTracker(AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd(), adSpec, finalAdapterName));
                    // A blocked ad returns here, so adController keeps whatever value it had and
                    // onAdLoaded is not reported to it.
                    if (AdMobRewardedWrapper.this.isAdBlocked(AdMobRewardedWrapper.this.adData, AdFormat.REWARDED)) {
                        return;
                    }
                    AdMobRewardedWrapper.this.adController = AdMobRewardedWrapper.this.adData.getController();
                    if (AdMobRewardedWrapper.this.adController != null) {
                        AdMobRewardedWrapper.this.adController.onAdLoaded(AdMobRewardedWrapper.this.adData.getAd());
                    }
                }
            }), result -> Utils.runOnMainThread(() -> {
                // notifyLoaded runs first, so a FullScreenContentCallback the app sets inside its
                // onAdLoaded is the one read on the next line and kept for forwarding.
                AdMobRewardedWrapper.this.notifyLoaded(rewardedAd);
                AdMobRewardedWrapper.this.fullScreenCallback = rewardedAd.getFullScreenContentCallback();
                // Replaces the app's callback with contentCallback, but only when a controller
                // exists.
                AdMobRewardedWrapper.this.attachContentCallback();
            }));
        }

        @Override
        public void onAdFailedToLoad(final LoadAdError loadAdError) {
            // Failures are only forwarded to the app; no per-ad state is reset here.
            super.onAdFailedToLoad(loadAdError);
            if (AdMobRewardedWrapper.this.userLoadCallback != null) {
                AdMobRewardedWrapper.this.userLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };
    /**
     * Installed on the ad in place of the app's callback; clicks, display and dismissal are
     * reported to adController when present, and every event is passed on to the saved
     * fullScreenCallback.
     */
    public FullScreenContentCallback contentCallback = new FullScreenContentCallback() {
        public final void startInterceptor() {
            // Dereferences adRef.get() and adController without checks; it is called only after
            // adController has been found non-null, and the controller's event bus fills both bus
            // parameters.
            AdMobRewardedWrapper.this.interceptor = InterceptorFactory.INSTANCE.create(new MediationRewardInterceptorParams<>(new WeakReference<>(AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd()), AdMobRewardedWrapper.this.adController.getAdWrapper().getEventBus(), AdMobRewardedWrapper.this.adController.getAdWrapper().getEventBus(), AdMobRewardedWrapper.this.rewardedAdConfig, null));
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (AdMobRewardedWrapper.this.adController != null) {
                AdMobRewardedWrapper.this.adController.onAdClicked();
            }
            if (AdMobRewardedWrapper.this.fullScreenCallback != null) {
                AdMobRewardedWrapper.this.fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (AdMobRewardedWrapper.this.adController != null) {
                AdMobRewardedWrapper.this.adController.onAdClosed();
            }
            // Cleanup waits on the event queue (runAfter with no lifecycle events), then resets
            // state, tells the app on the main thread, detaches contentCallback from the ad and
            // drops the ad from the wrapper.
            AdMobRewardedWrapper.this.eventQueue.runAfter(new AdLifecycle[0], () -> {
                AdMobRewardedWrapper.this.resetState();
                Utils.runOnMainThread(() -> {
                    if (AdMobRewardedWrapper.this.fullScreenCallback != null) {
                        AdMobRewardedWrapper.this.fullScreenCallback.onAdDismissedFullScreenContent();
                    }
                });
                if (AdMobRewardedWrapper.this.adRef.get() != null && AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd() != null) {
                    AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
                }
                if (AdMobRewardedWrapper.this.adRef.get() != null) {
                    AdMobRewardedWrapper.this.adRef.get().setRewardedAd(null);
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A failed show skips the controller and detaches at once, without waiting on the
            // event queue or resetting state.
            super.onAdFailedToShowFullScreenContent(adError);
            if (AdMobRewardedWrapper.this.fullScreenCallback != null) {
                AdMobRewardedWrapper.this.fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (AdMobRewardedWrapper.this.adRef.get() != null && AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd() != null) {
                AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            if (AdMobRewardedWrapper.this.adRef.get() != null) {
                AdMobRewardedWrapper.this.adRef.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (AdMobRewardedWrapper.this.fullScreenCallback != null) {
                AdMobRewardedWrapper.this.fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            AdMobRewardedWrapper.this.eventQueue.onAdShown();
            if (AdMobRewardedWrapper.this.adController != null) {
                // The interceptor is created before the controller receives the display, using the
                // config loaded by initConfig.
                startInterceptor();
                AdMobRewardedWrapper.this.adController.onAdDisplayed(AdMobRewardedWrapper.this.adRef.get().getAdMobRewardedAd());
            }
            if (AdMobRewardedWrapper.this.fullScreenCallback != null) {
                AdMobRewardedWrapper.this.fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Config is loaded before initialize runs; the app's listener from mediationParams must be a
     * RewardedAdLoadCallback or the cast throws ClassCastException.
     */
    public AdMobRewardedWrapper(MediationParams mediationParams) {
        super(mediationParams);
        initConfig();
        this.userLoadCallback = (RewardedAdLoadCallback) mediationParams.getAdListener();
        initialize();
    }

    @Override
    public void releaseResources() {
        // Puts the app's callback back on the ad under the same condition attachContentCallback
        // used to install contentCallback; all callbacks are then dropped, so getListenerObject
        // returns null afterwards.
        if (this.adRef.get() != null && this.adRef.get().getAdMobRewardedAd() != null && this.adController != null) {
            this.adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(this.fullScreenCallback);
        }
        this.fullScreenCallback = null;
        this.loadCallback = null;
        this.contentCallback = null;
        this.userLoadCallback = null;
        super.releaseResources();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Object getListenerObject() {
        return this.loadCallback;
    }

    @Override
    public void reinitialize() {
        super.reinitialize();
        // Reloads the rewarded config after the base reinitialization, so a later interceptor uses
        // the current settings.
        initConfig();
    }

    @Override
    public void attachContentCallback() {
        if (this.adRef.get() != null && this.adRef.get().getAdMobRewardedAd() != null && this.adController != null) {
            this.adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(this.contentCallback);
        }
    }

    public final void initConfig() {
        this.rewardedAdConfig = (RewardedAdConfig) ConfigManager.getInstance().getSdkConfig().getAdNetworkConfig(AdSdk.ADMOB, AdFormat.REWARDED);
    }

    /**
     * tag and extra are ignored; the inherited adUnitId is overwritten only when the wrapper holds
     * an AdMob ad, otherwise the previous value is reused.
     */
    public AdSpec createAdSpec(AHAdMobRewardedAd rewardedAdWrapper, String tag, Object extra) {
        RewardedAd adMobRewardedAd = rewardedAdWrapper.getAdMobRewardedAd();
        if (adMobRewardedAd != null) {
            adUnitId = adMobRewardedAd.getAdUnitId();
        }
        return new AdSpec(AdSdk.ADMOB, adMobRewardedAd, AdFormat.REWARDED, adUnitId);
    }

    public final void notifyLoaded(RewardedAd rewardedAd) {
        // The app hears of the ad before it is stored on the wrapper; when adRef is empty, as on
        // the early path in onAdLoaded, only the app is notified.
        RewardedAdLoadCallback rewardedAdLoadCallback = this.userLoadCallback;
        if (rewardedAdLoadCallback != null) {
            rewardedAdLoadCallback.onAdLoaded(rewardedAd);
        }
        AHAdMobRewardedAd ad = this.adRef.get();
        if (ad != null) {
            ad.setRewardedAd(rewardedAd);
        }
    }
}
