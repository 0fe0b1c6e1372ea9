package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One ad as its mediation delivered it: the mediation, the ad object (held weakly), its format
 * and unit, and the ids the mediation gave per network. An adapter's spec adds how its display is
 * told: the network, its fullscreen activity classes, the event bus its work runs on, the player
 * tracker, the data source, and the activity it was shown in.
 */
public class AdSpec {
    public final AdSdk mediationSdk;
    public final WeakReference<Object> adObject;
    public final AdFormat adFormat;
    public final String adUnitId;
    public String placementId;
    public String mediationInfo;
    public final Map<AdSdk, String> ids = new ConcurrentHashMap<>();
    public AdSdk adSdk;
    public List<String> adNetworkClasses = Collections.emptyList();
    public EventBus eventBus;
    public PlayerTracker playerTracker;
    public AdDataSource<?> adDataSource;
    public WeakReference<Activity> activity = new WeakReference<>(null);

    public AdSpec(AdSdk mediationSdk, Object adObject, AdFormat adFormat, String adUnitId) {
        this.mediationSdk = mediationSdk;
        this.adObject = new WeakReference<>(adObject);
        this.adFormat = adFormat;
        this.adUnitId = adUnitId;
    }

    public AdSpec(AdSdk mediationSdk, Object adObject, AdFormat adFormat) {
        this(mediationSdk, adObject, adFormat, null);
    }

    public AdSpec(AdRequestParams params) {
        this(params.getMediatorSdk(), null, params.getAdFormat(), params.getAdUnitId());
        adSdk = params.getAdSdk();
        adNetworkClasses = params.getAdNetworkClasses();
        eventBus = params.getEventBus();
        playerTracker = params.getPlayerAdapter();
    }

    public AdSdk getAdSdk() {
        return adSdk;
    }

    public void setAdSdk(AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public EventBus getCoroutineScope() {
        return eventBus;
    }

    public AdDataSource<?> getAdDataSource() {
        return adDataSource;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    public Object getAdObject() {
        return adObject.get();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getMediationInfo() {
        return mediationInfo;
    }

    public FormatDetails getFormatDetails(AdFormat format) {
        return new FormatDetails(format);
    }

    /**
     * The id the mediation gave for the network's ad, if any.
     */
    public String findId(AdSdk mediation, AdSdk network) {
        return network == null ? null : ids.get(network);
    }

    /**
     * The network's name when a mediation other than the network delivered the ad.
     */
    public String getNetworkName(AdSdk mediation, AdSdk network) {
        return mediation != null && network != null && mediation != network ? network.getName() : null;
    }

    public void release() {
        adObject.clear();
        ids.clear();
    }
}
