/*
 * Runs one verification pass over an ad object of type T. load calls fetchAd, which runs the
 * subclass's prepareAd, shows the loaded ad to the adapter, converts the ad to JSON and binds a
 * new AdReporter to it. evaluate then merges block-rule violations from the ad view's JSON and
 * from the ad JSON. With none it marks the result VERIFIED; otherwise it reports each rule
 * according to its action and notifies the event tracker. Subclasses must set adapter, adInfo and
 * responseParser before load, since fetchAd uses them unchecked; otherwise the exception is
 * swallowed and load returns UNKNOWN.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdController<T> implements AdLifecycle {

    public final EventBus eventBus;
    public RuleEngine ruleEngine;
    public AHListener listener;
    public AdTrackerBase adapter;
    public AdResult lastResult;
    public AdReporter<T> reporter;
    public AdConfig config;
    public SessionVerifier verifier;
    public final AdCallbackHolder eventTracker;
    public AdData adInfo;
    public AdJsonConverter responseParser;
    public T adObject;
    public final AdFormat format;
    public String placement;
    public InAppBidding bidding;

    public BaseAdController(MediationParams params, AdConfig config) {
        this.format = params.getFormat();
        // Unchecked cast: a mismatched object is not caught here but only where it is used as T.
        this.adObject = (T) params.getAdObject();
        eventTracker = new AdCallbackHolder();
        this.listener = params.getPublisherEvents();
        ruleEngine = new RuleEngine();
        lastResult = new AdResult(AdStateResult.UNKNOWN);
        this.config = config;
        this.bidding = params.getInAppBidding();
        this.placement = params.getMediationUnitId();
        this.eventBus = new EventBus(AppHarbr.getContext());
    }

    @Override
    public AdResult load() {
        // Reset on each load so getResult reflects only this pass's merged results.
        lastResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        try {
            JSONObject adJson = fetchAd();
            result = evaluate(adJson);
        } catch (Exception e) {
            // a failed check leaves the result UNKNOWN
        }
        // Runs after every load, success or not, and nulls adObject, ruleEngine, config and
        // responseParser, so a controller serves a single load; getResult still returns lastResult
        // afterwards.
        releaseResources();
        return result;
    }

    @Override
    public AdResult getResult() {
        return lastResult;
    }

    @Override
    public void destroy() {
        // Assumes adapter was set by the subclass, since it is not null-checked here.
        adapter.clear();
        if (reporter != null) {
            reporter.release();
        }
    }

    public JSONObject fetchAd() {
        prepareAd(adObject);
        adapter.onAdLoaded(adInfo.getAd());
        JSONObject adData = responseParser.extractJsonFrom(adObject, adapter.getDataSource());
        AdEventData eventData = buildEventData(adObject, adData);
        // The verifier flag is passed as whether a verifier exists; a new reporter replaces any
        // earlier one.
        reporter = new AdReporter<>(eventData, adapter, config, format, adObject, eventBus, verifier != null, false);
        reporter.init(placement, adapter, adapter.getMediationInfo(), config);
        reporter.bind(adObject, adData);
        return adData;
    }

    @Override
    public void releaseResources() {
        if (reporter != null) {
            reporter.releaseResources();
        }
        if (adapter != null) {
            adapter.releaseResources();
        }
        adObject = null;
        bidding = null;
        ruleEngine = null;
        listener = null;
        if (verifier != null) {
            verifier.release();
            verifier = null;
        }
        // lastResult releases its own resources but stays assigned, so getResult never returns
        // null.
        lastResult.releaseResources();
        config = null;
        responseParser = null;
        if (adInfo != null) {
            adInfo.release();
            adInfo = null;
        }
    }

    public final Set<BlockRule> collectBlockReasons(T adObject, JSONObject adJson) {
        // A null JSON or a JSONException counts as no violations from this source rather than
        // failing the whole evaluation.
        if (adJson == null) {
            return new HashSet<>();
        }
        try {
            return ruleEngine.parseRules(AdJsonUtils.extract(adJson));
        } catch (JSONException e) {
            return new HashSet<>();
        }
    }

    public final AdResult evaluate(JSONObject adInfo) throws JSONException {
        AdResult result = new AdResult(AdStateResult.UNKNOWN);
        // this.adInfo is the AdData field, while the parameter adInfo is the ad JSON; the manager
        // rules come from the ad view's JSON.
        JSONObject managerEvents = this.responseParser.toJson(this.adInfo.getAdView());
        Set<BlockRule> managerViolations = ruleEngine.parseRules(managerEvents);
        Set<BlockRule> enbViolations = collectBlockReasons(adObject, adInfo);
        // The union lives in a HashSet, so a rule found by both sources counts once under
        // BlockRule's equality.
        managerViolations.addAll(enbViolations);
        if (managerViolations.isEmpty()) {
            result.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            lastResult.merge(result);
            eventTracker.trackEvent(adObject, AdFormat.NATIVE, adapter.getAdSdk(), placement, verifier, listener);
            return result;
        }
        Set<AdBlockReason> syncReasons = new HashSet<>();
        Set<AdBlockReason> asyncReasons = new HashSet<>();
        // Every rule may change the state and always adds its reason; only the action decides the
        // reporting path. For example, one BLOCK_AND_SEND rule plus one REPORT_AND_SEND rule give
        // one sync reason and one async reason, and the tracking call below the loop is skipped.
        for (BlockRule rule : managerViolations) {
            result.changeAdStateIfNeeded(rule.getAdState());
            result.blockReasons.add(rule.getBlockReason());
            switch (rule.getAction(false)) {
                case BLOCK_AND_SEND:
                    syncReasons.add(rule.getBlockReason());
                    reporter.report(adObject, adInfo, rule, true, false);
                    break;
                case REPORT_AND_SEND:
                    asyncReasons.add(rule.getBlockReason());
                    reporter.report(adObject, adInfo, rule, false, false);
                    break;
                // Other actions affect only the state and blockReasons, with no report.
                default:
            }
        }
        // This tracking call runs only when no rule blocks synchronously.
        if (syncReasons.isEmpty()) {
            eventTracker.trackEvent(adObject, AdFormat.NATIVE, adapter.getAdSdk(), placement, verifier, listener);
        }
        eventTracker.trackEvent(adObject, format, adapter.getAdSdk(), adapter.getAdIdentifier(adObject), adapter.getAdUnitId(), listener, null, syncReasons, asyncReasons);
        lastResult.merge(result);
        return result;
    }

    public Object getEmptyData() {
        return null;
    }

    /**
     * Returns true only for null data; name is not consulted.
     */
    public boolean isMissing(AdData data, String name) {
        if (data == null) {
            return true;
        }
        return false;
    }

    @Override
    public void onAdReady(Object ad) {
    }

    @Override
    public void onPause() {
        if (reporter != null) {
            reporter.pause();
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    public final AdEventData buildEventData(T adObject, JSONObject adJson) {
        AdEventData eventData = parseAdData(adObject, adJson);
        eventData.setAdFormat(AdFormat.NATIVE);
        eventData.setOriginalAdFormat(format);
        // Both the ad unit id and the placement come from adapter.getAdUnitId().
        eventData.setAdUnitId(adapter.getAdUnitId());
        eventData.setPlacement((adapter.getAdUnitId()));
        return eventData;
    }

    public abstract AdEventData parseAdData(T adObject, JSONObject adJson);

    public abstract void prepareAd(T adObject);

    public AdNetworkParams createTracker(Object tracker, AdSpec adSpec, String trackingName) {
        AdNetworkParams params = new AdNetworkParams(eventTracker, adSpec, tracker, eventBus, listener, null, bidding);
        params.setTrackingName(trackingName);
        return params;
    }
}
