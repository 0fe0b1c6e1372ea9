/*
 * Keeps a per-ad state made of a weakly held ad, its own event bus, and an optional controller
 * with its ad data. initialize installs the network listener and then runs the onReady hook.
 * reinitialize first drops the controller and ad data. Results come from the controller while one
 * exists, and otherwise from the wrapper's own lastResult, which the block check fills.
 * releaseResources resets that state and clears the ad reference.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

/**
 * Wraps a network's listener for the app: initialize() hands the wrapper's listener to the app in
 * the mediation params, in place of its own, and each network event is forwarded to the app's
 * listener while the ad's controller tracks the ad.
 */
public abstract class BaseAdWrapper<T> implements AdLifecycle {
    public final MediationParams mediationParams;
    public WeakReference<T> adRef;
    public final EventBus eventBus;
    public final AdCallbackHolder callbackHolder = new AdCallbackHolder();
    public final AHListener ahListener;
    public final InAppBidding bidding;
    public final EventQueue eventQueue = new EventQueue();
    public String adUnitId;
    public AdNetworkAdapter adController;
    public AdData adData;
    public Object interceptor;
    /**
     * Answers getResult while no controller exists, and keeps the block state and reasons recorded
     * by isAdBlocked.
     */
    public final AdResult lastResult = new AdResult(AdStateResult.UNKNOWN);

    @SuppressWarnings("unchecked")
    public BaseAdWrapper(MediationParams mediationParams) {
        this.mediationParams = mediationParams;
        // The cast is unchecked, and the ad is held weakly, so adRef.get() can return null once
        // the ad is collected.
        this.adRef = new WeakReference<>((T) mediationParams.getAdObject());
        // A new bus for each wrapper. createTracker passes it to every adapter's params, so the
        // wrapper and its adapters share events.
        this.eventBus = new EventBus(AppHarbr.getContext());
        this.ahListener = mediationParams.getPublisherEvents();
        this.bidding = mediationParams.getInAppBidding();
        this.adUnitId = mediationParams.getMediationUnitId();
    }

    /**
     * The listener that the network is to call, which forwards to the app's.
     */
    public abstract Object getListenerObject();

    public void initialize() {
        mediationParams.setAdListener(getListenerObject());
        onReady();
    }

    public void reinitialize() {
        // Releases the old controller before the listener is installed again, so the old
        // controller does not keep its registrations.
        resetState();
        initialize();
    }

    public void onReady() {
    }

    public void onDestroy() {
    }

    public void attachContentCallback() {
    }

    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public void resetState() {
        resetController();
        adData = null;
    }

    public void resetController() {
        if (adController != null) {
            // Nulling the controller after release makes getResult fall back to lastResult.
            adController.releaseResources();
            adController = null;
        }
    }

    public AdNetworkParams createTracker(Object ad, AdSpec adSpec, String trackingName) {
        // There is no ad view. The tracking name is used as both the tracking name and the adapter
        // name.
        AdNetworkParams params = new AdNetworkParams(callbackHolder, adSpec, ad, eventBus, ahListener, null, bidding);
        params.setTrackingName(trackingName);
        params.setAdapterName(trackingName);
        return params;
    }

    /**
     * No adapter for the ad, or its creative on the block list, stops its tracking; a blocked
     * one is told on the event bus.
     */
    public boolean isAdBlocked(AdData data, AdFormat format) {
        // A missing ad or controller counts as blocked, but nothing is recorded in lastResult and
        // no event is sent.
        if (data == null || data.getController() == null) {
            return true;
        }
        AdTrackerBase tracker = data.getController().activityTracker;
        String creativeId = tracker == null ? null : tracker.getCreativeId();
        BlockList blockList = SdkCore.INSTANCE.getBlockList();
        // For example, creative "c1" on the block list sets the state to BLOCKED, adds the reason
        // "creative c1 is on the block list", and fires ON_AD_BLOCKED with the ad. A null id or no
        // block list returns false.
        if (creativeId != null && blockList != null && blockList.getCreativeIds().contains(creativeId)) {
            lastResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
            lastResult.blockReasons.add(new AdBlockReason("creative " + creativeId + " is on the block list"));
            eventBus.triggerEvent(AdEvent.ON_AD_BLOCKED, data.getAd());
            return true;
        }
        return false;
    }

    @Override
    public AdResult load() {
        return getResult();
    }

    @Override
    public AdResult getResult() {
        return adController != null ? adController.getResult() : lastResult;
    }

    @Override
    public void onAdReady(Object ad) {
    }

    @Override
    public void onAdClosed() {
        if (adController != null) {
            adController.onAdClosed();
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public void destroy() {
        // The subclass hook runs first, while the controller and ad reference are still in place.
        onDestroy();
        releaseResources();
    }

    @Override
    public void releaseResources() {
        // lastResult is not reset here, so a block recorded earlier is still what getResult
        // returns afterwards.
        resetState();
        adRef.clear();
    }
}
