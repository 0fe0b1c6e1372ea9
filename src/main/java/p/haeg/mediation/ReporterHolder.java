/*
 * Per-ad WebView reporter driven by WebView callbacks. onPageLoaded starts tracking once and, when
 * the page has loaded, fetches html and tag and may send a sample. sendImpressions and
 * sendWhenReady chain the url, tag and html fetches into sendWithFilter and processImpressions,
 * which build impression events. Requests go either to ReportSender or into pendingImpressions,
 * which onSignal, onUserConsumed and releaseResources flush. The shared impression is created by
 * initialize and nulled by releaseResources, so most paths check it for null first.
 */
package p.haeg.mediation;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.samplead.SampleAdDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one ad's WebView impression. It gathers url, tag and html through script calls, then
 * sends load, impression, timeout and detail reports. While isHoldingImpressions() is true, reports
 * are held in pendingImpressions instead of sent.
 */
public class ReporterHolder implements WebViewReporter {
    public StateListener stateListener;
    public ActivityTracker tracker;
    public AdEventData impression;
    public NativeFormat nativeFormat;
    public AdConfig impressionFilter;
    public EventData<Object> consumeCallback;
    /**
     * Read from the remote "duc" setting at construction and on refreshDuplicateFlag; while true,
     * isHoldingImpressions stays true until consumedFlag is set.
     */
    public AtomicBoolean duplicateCheckEnabled;
    public final long timeoutMs;
    /**
     * Lets startTracking run only on the first onPageLoaded; cleared only by releaseResources.
     */
    public final AtomicBoolean loadStarted;
    public final AtomicBoolean ready;
    /**
     * Set by sendImpressions; once set, onWebViewReady no longer stops the ad.
     */
    public final AtomicBoolean consumed;
    /**
     * The first stopAd sets it, and later calls only run their task; resetState clears it.
     */
    public final AtomicBoolean stopped;
    /**
     * Each of these two flags is set while its getHtml or getTag script call is in flight; tasks
     * that arrive meanwhile wait in the matching callback queue.
     */
    public final AtomicBoolean htmlFetching;
    public final AtomicBoolean tagFetching;
    public CallbackQueue<AdTask> tagCallbacks;
    public CallbackQueue<AdTask> htmlCallbacks;
    /**
     * Holds load and impression requests while holding, or while no signal has arrived and the ad
     * was not shown; emptied by flushPendingImpressions or cleared on release.
     */
    public CallbackQueue<AdLoadRequest> pendingImpressions;
    /**
     * Set by the ON_USER_CONSUMED event; separate from consumed, which tracks sendImpressions.
     */
    public AtomicBoolean consumedFlag;
    public final AdFormat format;
    public Object adObject;
    public EventBus eventBus;
    /**
     * When true, onPageLoaded fetches html and tag first and checks sampling only once the tag is
     * known.
     */
    public final boolean delayTagFetch;
    public final AtomicBoolean sampleEnabled;
    /**
     * Set by onSignal; once set, non-shown impressions are sent directly when not holding.
     */
    public AtomicBoolean pendingSample;
    /**
     * Controls whether hideBannerView makes a banner view invisible.
     */
    public final Boolean hideOnLoad;

    public ReporterHolder(AdFormat adFormat, Object adObject, EventBus eventBus, boolean delayTagFetch, boolean sampleEnabled, boolean hideOnLoad) {
        timeoutMs = 150L;
        loadStarted = new AtomicBoolean(false);
        ready = new AtomicBoolean(false);
        consumed = new AtomicBoolean(false);
        stopped = new AtomicBoolean(false);
        htmlFetching = new AtomicBoolean(false);
        tagFetching = new AtomicBoolean(false);
        tagCallbacks = new CallbackQueue<>();
        htmlCallbacks = new CallbackQueue<>();
        pendingImpressions = new CallbackQueue<>();
        consumedFlag = new AtomicBoolean(false);
        this.format = adFormat;
        this.adObject = adObject;
        this.eventBus = eventBus;
        this.delayTagFetch = delayTagFetch;
        this.sampleEnabled = new AtomicBoolean(sampleEnabled);
        pendingSample = new AtomicBoolean(false);
        this.hideOnLoad = hideOnLoad;
        initDuplicateFlag();
    }

    /**
     * Copies tracker-supplied ad details into the shared impression, and adds ad content only
     * while the WebView is reachable. It expects tracker to be set whenever impression is, as
     * initialize arranges.
     */
    public final void populateImpression(WeakReference<WebView> webViewRef) {
        AdEventData adEventData = this.impression;
        if (adEventData == null) {
            return;
        }
        if (webViewRef != null && webViewRef.get() != null) {
            adEventData.setAdContent(this.tracker.getAdContent(webViewRef.get()));
        }
        this.impression.setCreativeId(this.tracker.getCreativeId());
        this.impression.setFormatDetails(this.tracker.getFormatDetails());
        this.impression.setNativeFormat(this.nativeFormat);
        this.impression.setAdFormat(this.format);
        this.impression.setOriginalAdFormat(this.format);
        this.impression.setMediationSdk(this.tracker.getMediationSdk());
        this.impression.setMediationInfo(this.tracker.getMediationInfo());
        this.impression.setAdSdk(this.tracker.getAdSdk());
    }

    public final void sendParamsWhenReady(WeakReference<WebView> webViewRef) {
        if (webViewRef == null || webViewRef.get() == null || this.impression == null) {
            return;
        }
        // The send runs later on the task executor. It checks the WebView and tracker again
        // because the reference can be collected, or releaseResources can clear the tracker,
        // before the task runs.
        TaskExecutor.getInstance().execute(new AdTask(() -> {
            if (webViewRef != null && webViewRef.get() != null && this.tracker != null) {
                try {
                    eventBus.triggerEvent(AdEvent.ON_PARAMS_READY, this.impression);
                    // The load report follows the params-ready event; a JSON error is logged and
                    // the load report is dropped.
                    sendAdRequest(this.impression);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }));
    }

    /**
     * The impression is populated first so its creative id is known to isAlreadyReported, which
     * blocks the load report for blocked GAM creatives.
     */
    public final void startTracking(WeakReference<WebView> webViewRef) {
        SdkCore.INSTANCE.onAdTrackingStarted();
        populateImpression(webViewRef);
        if (isAlreadyReported()) {
            return;
        }
        sendParamsWhenReady(webViewRef);
    }

    public void initDuplicateFlag() {
        this.duplicateCheckEnabled = new AtomicBoolean(RemoteConfig.INSTANCE.getSettings().isEnabled("duc"));
    }

    public void refreshDuplicateFlag() {
        initDuplicateFlag();
    }

    /**
     * The predicate sends each queued request and returns true, so a single pass empties the
     * queue.
     */
    public void flushPendingImpressions() {
        this.pendingImpressions.removeIf(request -> {
            ReportSender.getInstance().send(request);
            return true;
        });
    }

    /**
     * Reverses hideBannerView for banners, but only when ads are not globally hidden and the view
     * is still INVISIBLE; GONE and VISIBLE views are left alone.
     */
    public void showBannerIfHidden() {
        if (this.format != AdFormat.BANNER || SdkCore.INSTANCE.shouldHideAds()) {
            return;
        }
        Utils.runOnMainThread(() -> {
            ActivityTracker activityTracker = this.tracker;
            if (activityTracker != null && activityTracker.getAdView() != null && this.tracker.getAdView().getVisibility() == View.INVISIBLE) {
                this.tracker.getAdView().setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideBannerAgain() {
        hideBannerView();
    }

    @Override
    public void releaseResources() {
        // Queued reports are sent only if holding has ended; otherwise the clear at the end drops
        // them.
        if (this.pendingImpressions.size() > 0 && !isHoldingImpressions()) {
            flushPendingImpressions();
        }
        this.adObject = null;
        this.stateListener = null;
        this.tracker = null;
        this.ready.set(false);
        this.consumed.set(false);
        this.impression = null;
        this.impressionFilter = null;
        this.loadStarted.set(false);
        // Unregisters the consumed listener added in initialize so the core registry stops calling
        // this released holder.
        SdkCore.INSTANCE.getEventRegistry().unregister(this.consumeCallback);
        this.consumeCallback = null;
        if (this.eventBus != null) {
            this.eventBus = null;
        }
        this.pendingImpressions.clear();
    }

    public void setNativeFormat(NativeFormat nativeFormat) {
        this.nativeFormat = nativeFormat;
    }

    public final void sendSampleIfNeeded(WeakReference<WebView> webViewRef) {
        // Sampling is skipped without a live WebView, impression or tracker, for excluded
        // impressions, for trackers without sampling support, and for formats that do not sample.
        if (webViewRef == null || webViewRef.get() == null || this.impression == null || this.tracker == null || this.tracker.isExcluded(this.impression) || !this.tracker.supportsSampling() || !Utils.isSamplingFormat(this.format)) {
            return;
        }
        TaskExecutor.getInstance().execute(new AdTask(() -> {
            if (SampleAdDataHandler.getInstance().shouldSendSample(this.impression)) {
                // A sample goes through sendWhenReady with no rules, shown false, sample true and
                // no completion task.
                sendWhenReady(webViewRef, new ArrayList<>(), false, true, null);
            }
        }));
    }

    /**
     * The tag is resolved in order: an existing impression tag, then the tracker's tag, then the
     * page script window.getTag(). adTask runs once the tag is settled, and runs directly when no
     * WebView or tracker is available.
     */
    public final void fetchTag(WeakReference<WebView> webViewRef, AdTask adTask) {
        AdEventData adEventData = this.impression;
        if (adEventData == null || !TextUtils.isEmpty(adEventData.getTag())) {
            TaskExecutor.getInstance().execute(adTask);
            return;
        }
        ActivityTracker activityTracker = this.tracker;
        String tag = activityTracker != null ? activityTracker.getTag() : "";
        if (!TextUtils.isEmpty(tag)) {
            this.impression.setTag(tag);
            TaskExecutor.getInstance().execute(adTask);
        } else if (webViewRef != null && webViewRef.get() != null && this.tracker != null) {
            if (this.tagFetching.get()) {
                this.tagCallbacks.add(adTask);
            } else {
                this.tagFetching.set(true);
                // Only one script call runs at a time; tasks arriving meanwhile are queued and released together
                Utils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.getTag();", new JsResultCallback<>(result -> {
                    try {
                        // The script result is parsed as JSON: "ltag" is stored unless it is the
                        // text "null", and "tag" only when non-empty and not "null". Example:
                        // {"tag":"abc","ltag":"null"} sets the tag to abc and leaves ltag
                        // untouched.
                        if (this.impression != null && !StringUtils.isBlank(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            String lTag = jsonObject.optString("ltag");
                            if (!lTag.equalsIgnoreCase("null")) {
                                this.impression.setLTag(lTag);
                            }
                            String scriptTag = jsonObject.optString("tag", "");
                            if (!TextUtils.isEmpty(scriptTag) && !scriptTag.equalsIgnoreCase("null")) {
                                this.impression.setTag(scriptTag);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                    // The caller's task joins the queue so it runs together with any tasks queued
                    // during the call, before the flag clears to allow the next script call.
                    this.tagCallbacks.add(adTask);
                    this.tagCallbacks.removeIf(task -> {
                        TaskExecutor.getInstance().execute(task);
                        return true;
                    });
                    this.tagFetching.set(false);
                })));
            }
        } else {
            TaskExecutor.getInstance().execute(adTask);
        }
    }

    /**
     * Must run before the reporting paths because it creates the impression they need. It also
     * registers for ON_USER_CONSUMED and hides banners at once when the core says ads should be
     * hidden.
     */
    public void initialize(String adUnitId, ActivityTracker activityTracker, NativeFormat nativeFormat, AdConfig adConfig) {
        setTracker(activityTracker);
        this.impression = new AdEventData(adUnitId, activityTracker.getAdSdk());
        this.nativeFormat = nativeFormat;
        this.impressionFilter = adConfig;
        this.consumeCallback = new EventData<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
        SdkCore core = SdkCore.INSTANCE;
        core.getEventRegistry().register(this.consumeCallback);
        if (core.shouldHideAds()) {
            hideBannerView();
        }
    }

    /**
     * Example: with "duc" on, reports wait until the user-consumed event arrives; with it off,
     * nothing is held here.
     */
    public boolean isHoldingImpressions() {
        return this.duplicateCheckEnabled.get() && !this.consumedFlag.get();
    }

    /**
     * True only for GAM-mediated ads whose creative id is in the core block list; load, sample and
     * impression sends stop when it is true.
     */
    public boolean isAlreadyReported() {
        ActivityTracker activityTracker = this.tracker;
        return activityTracker != null && activityTracker.getMediationSdk() == AdSdk.GAM && SdkCore.INSTANCE.getBlockList() != null && this.impression != null && SdkCore.INSTANCE.getBlockList().getCreativeIds().contains(this.impression.getCreativeId());
    }

    /**
     * Uses the same one-call-at-a-time queueing as fetchTag, but with window.getHtml(); html
     * already on the impression skips the script.
     */
    public final void fetchHtml(WeakReference<WebView> webViewRef, AdTask adTask) {
        AdEventData adEventData = this.impression;
        if (adEventData == null || !TextUtils.isEmpty(adEventData.getHtml())) {
            TaskExecutor.getInstance().execute(adTask);
        } else if (webViewRef != null && webViewRef.get() != null && this.tracker != null) {
            if (this.htmlFetching.get()) {
                this.htmlCallbacks.add(adTask);
            } else {
                this.htmlFetching.set(true);
                Utils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.getHtml();", new JsResultCallback<>(result -> {
                    try {
                        if (!StringUtils.isBlank(result)) {
                            // Only the "html" field is kept; the text "null" is ignored, while a
                            // missing field gives an empty string, which is stored.
                            String html = new JSONObject(result).optString("html");
                            if (this.impression != null && !html.equalsIgnoreCase("null")) {
                                this.impression.setHtml(html);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                    this.htmlCallbacks.add(adTask);
                    this.htmlCallbacks.removeIf(task -> {
                        TaskExecutor.getInstance().execute(task);
                        return true;
                    });
                    this.htmlFetching.set(false);
                })));
            }
        } else {
            TaskExecutor.getInstance().execute(adTask);
        }
    }

    @Override
    public void resetState() {
        this.ready.set(false);
        this.consumed.set(false);
        this.stopped.set(false);
    }

    /**
     * Runs on the main thread and only for banner formats; showBannerIfHidden later makes the view
     * visible again.
     */
    public void hideBannerView() {
        if (this.format != AdFormat.BANNER) {
            return;
        }
        if (this.hideOnLoad) {
            Utils.runOnMainThread(() -> {
                ActivityTracker activityTracker = this.tracker;
                if (activityTracker != null && activityTracker.getAdView() != null) {
                    this.tracker.getAdView().setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Takes the url from the page's location, falling back to WebView.getUrl() when the script
     * returns an empty result or null. adTask runs on every branch.
     */
    public final void fetchUrl(WeakReference<WebView> webViewRef, AdTask adTask) {
        // Skips the script when the url is already known, for example from onPageLoaded.
        if (webViewRef == null || webViewRef.get() == null || this.impression == null || !TextUtils.isEmpty(this.impression.getUrl())) {
            TaskExecutor.getInstance().execute(adTask);
        } else {
            Utils.runOnMainThread(() -> webViewRef.get().evaluateJavascript("window.location.href", new JsResultCallback<>(result -> {
                if (this.impression == null) {
                    TaskExecutor.getInstance().execute(adTask);
                    return;
                }
                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("null")) {
                    this.impression.setUrl(result);
                } else {
                    this.impression.setUrl(webViewRef.get().getUrl());
                }
                TaskExecutor.getInstance().execute(adTask);
            })));
        }
    }

    public void setTracker(ActivityTracker activityTracker) {
        this.tracker = activityTracker;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A non-empty url is stored at once, which requires initialize to have created the impression.
     */
    @Override
    public void onPageLoaded(WeakReference<WebView> webViewRef, String url, boolean loaded) {
        if (!TextUtils.isEmpty(url)) {
            this.impression.setUrl(url);
        }
        // startTracking, and with it the load report, happens only on the first call.
        if (!this.loadStarted.get()) {
            this.loadStarted.set(true);
            startTracking(webViewRef);
        }
        if (!loaded) {
            return;
        }
        // With delayTagFetch, the sample check waits for the tag. Otherwise sampling is checked
        // first, and html and tag are prefetched only when sampling is enabled.
        if (this.delayTagFetch) {
            fetchHtml(webViewRef, new AdTask(() -> {}));
            fetchTag(webViewRef, new AdTask(() -> sendSampleIfNeeded(webViewRef)));
        } else {
            sendSampleIfNeeded(webViewRef);
            if (!this.sampleEnabled.get()) {
                return;
            }
            fetchHtml(webViewRef, new AdTask(() -> {}));
            fetchTag(webViewRef, new AdTask(() -> {}));
        }
    }

    /**
     * Copies the prepared tag, ltag, html and url onto the shared impression, then sends either
     * one sample event or one event per rule. With sample false and an empty rule list, no event
     * is sent but adTask still runs. A JSON error skips adTask.
     */
    public final void processImpressions(WeakReference<WebView> webViewRef, List<BlockRule> rules, boolean shown, boolean sample, AdEventData adEventData, AdTask adTask) {
        if (isAlreadyReported()) {
            return;
        }
        if (webViewRef == null || webViewRef.get() == null || this.tracker == null || this.impression == null) {
            TaskExecutor.getInstance().execute(adTask);
            return;
        }
        this.impression.setTag(adEventData.getTag());
        this.impression.setLTag(adEventData.getLTag());
        this.impression.setHtml(adEventData.getHtml());
        this.impression.setUrl(adEventData.getUrl());
        try {
            if (sample) {
                sendImpressionEvent(shown, sample, this.impression);
            } else {
                // One event per matched rule, each on its own copy of the impression
                for (BlockRule blockRule : rules) {
                    // Each copy is created with the impression's UUID, so events for three matched
                    // rules share one impression id but carry different rules.
                    AdEventData copy = new AdEventData(this.impression, this.impression.getImpressionUuid());
                    copy.setBlockRule(blockRule);
                    sendImpressionEvent(shown, sample, copy);
                }
            }
            TaskExecutor.getInstance().execute(adTask);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The signal value becomes the mediation info. Setting pendingSample lets later non-shown
     * events go out directly, and queued reports are released unless holding is still on.
     */
    @Override
    public void onSignal(SignalData<String> signalData) {
        AdEventData adEventData = this.impression;
        if (adEventData != null) {
            adEventData.setMediationInfo(signalData.getValue());
        }
        this.pendingSample.set(true);
        if (isHoldingImpressions()) {
            return;
        }
        flushPendingImpressions();
    }

    @Override
    public void onTagReceived(WeakReference<WebView> webViewRef, String tag) {
        AdEventData adEventData = this.impression;
        if (adEventData != null) {
            adEventData.setTag(tag);
            sendSampleIfNeeded(webViewRef);
        }
    }

    /**
     * Chains url, then tag, then sendWithFilter, each passed as the previous step's completion
     * task. Shown reports hide the banner first, and sendWithFilter shows it again after stopping
     * the ad.
     */
    @Override
    public void sendWhenReady(WeakReference<WebView> webViewRef, List<BlockRule> rules, boolean shown, boolean sample, AdTask adTask) {
        if (isAlreadyReported()) {
            return;
        }
        if (webViewRef != null && webViewRef.get() != null) {
            if (shown) {
                hideBannerView();
            }
            fetchUrl(webViewRef, new AdTask(() -> fetchTag(webViewRef, new AdTask(() -> sendWithFilter(webViewRef, rules, shown, sample, this.impression, adTask)))));
            return;
        }
        TaskExecutor.getInstance().execute(adTask);
    }

    /**
     * Samples skip the html fetch. Other reports fetch html, copy it into the passed event data,
     * go through the filter's prepare when a filter is set, and stop the ad after sending when
     * shown.
     */
    public final void sendWithFilter(WeakReference<WebView> webViewRef, List<BlockRule> rules, boolean shown, boolean sample, AdEventData adEventData, AdTask adTask) {
        if (sample) {
            AdConfig adConfig = this.impressionFilter;
            if (adConfig != null) {
                adConfig.prepare(adEventData, prepared -> processImpressions(webViewRef, rules, shown, sample, prepared, adTask));
                return;
            } else {
                processImpressions(webViewRef, rules, shown, sample, adEventData, adTask);
                return;
            }
        }
        fetchHtml(webViewRef, new AdTask(() -> {
            AdEventData current = this.impression;
            if (current != null) {
                adEventData.setHtml(current.getHtml());
            }
            AdConfig adConfig = this.impressionFilter;
            if (adConfig != null) {
                adConfig.prepare(adEventData, prepared -> processImpressions(webViewRef, rules, shown, sample, prepared, new AdTask(() -> {
                    if (shown) {
                        stopAd(webViewRef, adTask);
                        showBannerIfHidden();
                    }
                })));
            } else {
                processImpressions(webViewRef, rules, shown, sample, adEventData, new AdTask(() -> {
                    if (shown) {
                        stopAd(webViewRef, adTask);
                        showBannerIfHidden();
                    }
                }));
            }
        }));
    }

    /**
     * Runs once until resetState. It notifies the state listener, then stops tracking for
     * non-banner formats or blanks the WebView on the main thread for banners; adTask is run on
     * each branch.
     */
    public final void stopAd(WeakReference<WebView> webViewRef, AdTask adTask) {
        if (this.stopped.get()) {
            TaskExecutor.getInstance().execute(adTask);
            return;
        }
        this.stopped.set(true);
        StateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onStop();
        }
        if (this.format != AdFormat.BANNER) {
            ActivityTracker activityTracker = this.tracker;
            if (activityTracker != null) {
                activityTracker.stopTracking();
            }
            TaskExecutor.getInstance().execute(adTask);
        } else if (webViewRef != null && webViewRef.get() != null) {
            Utils.runOnMainThread(() -> {
                if (webViewRef != null && webViewRef.get() != null) {
                    clearWebView(webViewRef, adTask);
                    return;
                }
                TaskExecutor.getInstance().execute(adTask);
            });
        } else {
            TaskExecutor.getInstance().execute(adTask);
        }
    }

    /**
     * The shared impression is replaced with a new AdEventData built from the current one, so
     * later setters do not touch objects already queued for sending.
     */
    @Override
    public void resetEventData() {
        this.impression = new AdEventData(this.impression);
    }

    public void logImpression(AdEventData adEventData) {
        if (SdkCore.INSTANCE.isDebugLoggingEnabled()) {
            Logger.debug("Recorded New Impression - \n Impression UUID: " + (adEventData != null ? adEventData.getImpressionUuid() : "") + "\n AdNetwork: " + (adEventData != null ? adEventData.getAdNetwork() : "") + "\n AdFormat: " + (adEventData != null ? adEventData.getAdFormatName() : "") + "\n AdUnitId: " + (adEventData != null ? adEventData.getAdUnitId() : "") + "\n CreativeId: " + (adEventData != null ? adEventData.getCreativeId() : "") + "\n AdView Object HashCode: " + (this.adObject != null ? Integer.valueOf(this.adObject.hashCode()) : ""));
        }
    }

    /**
     * Marking the ad consumed stops onWebViewReady from stopping it; the report is then sent as
     * shown and not a sample.
     */
    @Override
    public void sendImpressions(WeakReference<WebView> webViewRef, List<BlockRule> rules, AdTask adTask) {
        this.consumed.set(true);
        sendWhenReady(webViewRef, rules, true, false, adTask);
    }

    /**
     * Routing: while holding, the event is queued. Otherwise it is sent when a signal has arrived
     * or the ad was shown, and queued for onSignal or onUserConsumed to flush in any other case.
     * Samples are saved to the sample store in the response callback.
     */
    public final void sendImpressionEvent(boolean shown, boolean sample, AdEventData adEventData) throws JSONException {
        QueuedImpression impressionRequest = new QueuedImpression(shown, sample, true, adEventData, ServerResponse.class, (code, body, response) -> {
            if (sample) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(adEventData);
            }
        });
        if (isHoldingImpressions()) {
            this.pendingImpressions.add(impressionRequest);
        } else if (this.pendingSample.get() || shown) {
            ReportSender.getInstance().send(impressionRequest);
        } else {
            pendingImpressions.add(impressionRequest);
        }
    }

    /**
     * Load reports are queued only while holding; otherwise they are logged and sent at once,
     * without waiting for a signal.
     */
    public final void sendAdRequest(AdEventData adEventData) throws JSONException {
        AdLoadRequest adLoadRequest = new QueuedImpression(false, false, false, adEventData, ServerResponse.class, (code, body, response) -> {});
        if (isHoldingImpressions()) {
            this.pendingImpressions.add(adLoadRequest);
            return;
        }
        logImpression(adEventData);
        ReportSender.getInstance().send(adLoadRequest);
    }

    /**
     * Replaces the ad content with a blank page that defines a no-op AFMA_updateActiveView. It
     * needs the main thread and a live reference, both of which stopAd checks before calling it.
     */
    public void clearWebView(WeakReference<WebView> webViewRef, AdTask adTask) {
        webViewRef.get().loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null);
        TaskExecutor.getInstance().execute(adTask);
    }

    /**
     * Stops only ads not yet marked consumed by sendImpressions; for consumed ads, stopping is
     * left to the impression path.
     */
    @Override
    public void onWebViewReady(WeakReference<WebView> webViewRef) {
        if (this.consumed.get()) {
            return;
        }
        stopAd(webViewRef, null);
    }

    /**
     * With a filter, the report is sent after prepare supplies the ad content, and errors there
     * are logged; without a filter, it is sent immediately.
     */
    @Override
    public void sendTimeout(long timeout) {
        AdConfig adConfig = this.impressionFilter;
        if (adConfig != null) {
            adConfig.prepare(this.impression, prepared -> {
                try {
                    this.impression.setAdContent(prepared.getAdContent());
                    ReportSender.getInstance().send(new TimeoutReport(timeout, this.impression));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            });
            return;
        }
        ReportSender.getInstance().send(new TimeoutReport(timeout, this.impression));
    }

    /**
     * The event detail is stored and sent at once, without the holding check that impressions use.
     */
    @Override
    public void onTagUpdated(String eventDetail) {
        AdEventData adEventData = this.impression;
        if (adEventData == null) {
            return;
        }
        adEventData.setEventDetail(eventDetail);
        ReportSender.getInstance().send(new EventDetailReport(this.impression));
    }

    @Override
    public void onDestroy() {
        this.impression.markClosed();
    }

    /**
     * Ends holding; queued reports go out now only if a signal has already arrived, and otherwise
     * onSignal flushes them later.
     */
    public Unit onUserConsumed(Object event) {
        this.consumedFlag.set(true);
        if (this.pendingSample.get()) {
            flushPendingImpressions();
        }
        return Unit.INSTANCE;
    }
}
