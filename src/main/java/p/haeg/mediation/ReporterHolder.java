package p.haeg.mediation;

import android.text.TextUtils;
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
 * sends load, impression, timeout and detail reports. While canSendImpression() is true, reports
 * are held in pendingImpressions instead of sent.
 */
public class ReporterHolder implements WebViewReporter {
    public StateListener stateListener;
    public ActivityTracker bannerHolder;
    public AdEventData impression;
    public NativeFormat adType;
    public AdConfig impressionFilter;
    public EventData<Object> consumeCallback;
    public AtomicBoolean duplicateCheckEnabled;
    public final long timeoutMs;
    public final AtomicBoolean loadStarted;
    public final AtomicBoolean ready;
    public final AtomicBoolean consumed;
    public final AtomicBoolean stopped;
    public final AtomicBoolean htmlFetching;
    public final AtomicBoolean tagFetching;
    public CallbackQueue<AdTask> tagCallbacks;
    public CallbackQueue<AdTask> htmlCallbacks;
    public CallbackQueue<AdLoadRequest> pendingImpressions;
    public AtomicBoolean consumedFlag;
    public final AdFormat format;
    public Object adObject;
    public EventBus eventBus;
    public final boolean delayTagFetch;
    public final AtomicBoolean sampleEnabled;
    public AtomicBoolean pendingSample;
    public final Boolean hideOnLoad;

    public ReporterHolder(AdFormat adFormat, Object obj, EventBus eventBus, boolean delayTagFetch, boolean sampleEnabled, boolean hideOnLoad) {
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
        this.adObject = obj;
        this.eventBus = eventBus;
        this.delayTagFetch = delayTagFetch;
        this.sampleEnabled = new AtomicBoolean(sampleEnabled);
        pendingSample = new AtomicBoolean(false);
        this.hideOnLoad = hideOnLoad;
        // The duplicate check flag comes from remote settings at construction, so it must be set
        // before any report is routed.
        initDuplicateFlag();
    }

    /**
     * Copies the tracker's current metadata into the impression. Does nothing before initialize()
     * or after releaseResources(), when impression is null. Ad content is taken only while the
     * WebView is still reachable.
     */
    public final void populateImpression(WeakReference<WebView> weakReference) {
        AdEventData adEventData = this.impression;
        if (adEventData == null) {
            return;
        }
        if (weakReference != null && weakReference.get() != null) {
            adEventData.setAdContent(this.bannerHolder.getAdContent(weakReference.get()));
        }
        this.impression.setCreativeId(this.bannerHolder.getCreativeId());
        this.impression.setFormatDetails(this.bannerHolder.getFormatDetails());
        this.impression.setNativeFormat(this.adType);
        this.impression.setAdFormat(this.format);
        this.impression.setOriginalAdFormat(this.format);
        this.impression.setMediationSdk(this.bannerHolder.getMediationSdk());
        this.impression.setMediationInfo(this.bannerHolder.getMediationInfo());
        this.impression.setAdSdk(this.bannerHolder.getAdSdk());
    }

    /**
     * Posts ON_PARAMS_READY and sends the ad-load request on the executor. The WebView and tracker
     * are checked again inside the task because releaseResources() may clear them before it runs.
     */
    public final void sendParamsWhenReady(WeakReference<WebView> weakReference) {
        if (weakReference == null || weakReference.get() == null || this.impression == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new AdTask(() -> {
            if (weakReference != null && weakReference.get() != null && this.bannerHolder != null) {
                try {
                    eventBus.triggerEvent(AdEvent.ON_PARAMS_READY, this.impression);
                    sendAdRequest(this.impression);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }));
    }

    /**
     * Runs once per load, guarded by loadStarted in onPageLoaded. A creative already on the block
     * list still gets its impression populated, but no load report is sent.
     */
    public final void startTracking(WeakReference<WebView> weakReference) {
        SdkCore.INSTANCE.onAdTrackingStarted();
        populateImpression(weakReference);
        if (isAlreadyReported()) {
            return;
        }
        sendParamsWhenReady(weakReference);
    }

    /**
     * Remote "duc" setting. When on, reports are held until ON_USER_CONSUMED arrives.
     */
    public void initDuplicateFlag() {
        this.duplicateCheckEnabled = new AtomicBoolean(RemoteConfig.INSTANCE.getSettings().isEnabled("duc"));
    }

    public void refreshDuplicateFlag() {
        initDuplicateFlag();
    }

    /**
     * Sends every held request in queue order, then empties the queue. The caller decides whether
     * holding has ended.
     */
    public void flushPendingImpressions() {
        this.pendingImpressions.size();
        this.pendingImpressions.removeIf(request -> {
            ReportSender.getInstance().send(request);
            return true;
        });
    }

    /**
     * Reverses hideBannerView() after a shown impression, unless the SDK is set to keep ads
     * hidden. Runs on the main thread because it touches the view.
     */
    public void showBannerIfHidden() {
        if (this.format != AdFormat.BANNER || SdkCore.INSTANCE.shouldHideAds()) {
            return;
        }
        Utils.runOnMainThread(() -> {
            ActivityTracker activityTracker = this.bannerHolder;
            // 4 = View.INVISIBLE, 0 = View.VISIBLE
            if (activityTracker != null && activityTracker.getAdView() != null && this.bannerHolder.getAdView().getVisibility() == 4) {
                this.bannerHolder.getAdView().setVisibility(0);
            }
        });
    }

    public void hideBannerAgain() {
        hideBannerView();
    }

    @Override
    public void releaseResources() {
        // Held requests are sent here only if holding has ended. Otherwise the clear at the end
        // drops them.
        if (this.pendingImpressions.size() > 0 && !canSendImpression()) {
            flushPendingImpressions();
        }
        // Fields are nulled so that later callbacks find null and stop. The consume listener is
        // unregistered so this holder no longer receives ON_USER_CONSUMED.
        this.adObject = null;
        this.stateListener = null;
        this.bannerHolder = null;
        this.ready.set(false);
        this.consumed.set(false);
        this.impression = null;
        this.impressionFilter = null;
        this.loadStarted.set(false);
        SdkCore.INSTANCE.getEventRegistry().unregister(this.consumeCallback);
        this.consumeCallback = null;
        if (this.eventBus != null) {
            this.eventBus = null;
        }
        this.pendingImpressions.clear();
    }

    public void setAdType(NativeFormat nativeFormat) {
        this.adType = nativeFormat;
    }

    /**
     * Sends a sample report, with no block rules and not shown, when the ad qualifies for
     * sampling. SampleAdDataHandler is asked on the executor whether a sample is wanted.
     */
    public final void sendSampleIfNeeded(WeakReference<WebView> weakReference) {
        if (weakReference == null || weakReference.get() == null || this.impression == null || this.bannerHolder == null || this.bannerHolder.isExcluded(this.impression) || !this.bannerHolder.supportsSampling() || !Utils.isSamplingFormat(this.format)) {
            return;
        }
        TaskExecutor.getInstance().execute(new AdTask(() -> {
            if (SampleAdDataHandler.getInstance().shouldSendSample(this.impression)) {
                sendWhenReady(weakReference, new ArrayList(), false, true, null);
            }
        }));
    }

    /**
     * Makes sure the impression has a tag before adTask runs. Sources are tried in order: existing
     * tag, tracker getTag(), then window.getTag() in the page. adTask always runs on the executor,
     * even if no tag is found.
     */
    public final void fetchTag(WeakReference<WebView> weakReference, AdTask adTask) {
        AdEventData adEventData = this.impression;
        if (adEventData == null || !TextUtils.isEmpty(adEventData.getTag())) {
            TaskExecutor.getInstance().execute(adTask);
            return;
        }
        ActivityTracker activityTracker = this.bannerHolder;
        // With no tracker this yields "", and the script branch is skipped too because it also
        // needs the tracker.
        String tag = activityTracker != null ? activityTracker.getTag() : "";
        if (!TextUtils.isEmpty(tag)) {
            this.impression.setTag(tag);
            TaskExecutor.getInstance().execute(adTask);
        } else if (weakReference != null && weakReference.get() != null && this.bannerHolder != null) {
            if (this.tagFetching.get()) {
                this.tagCallbacks.add(adTask);
            } else {
                this.tagFetching.set(true);
                // Only one script call runs at a time; tasks arriving meanwhile are queued and released together
                Utils.runOnMainThread(() -> weakReference.get().evaluateJavascript("window.getTag();", new JsResultCallback<>(result -> {
                    try {
                        if (this.impression != null && !StringUtils.isBlank(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            String lTag = jsonObject.optString("ltag");
                            // A JSON null reads back as the text "null", so it is not stored. An
                            // empty or missing ltag is still stored as "".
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
                    // The triggering task joins the queue so that all waiting tasks run in arrival
                    // order, even when parsing failed.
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
     * Must run before tracking starts, and activityTracker must be non-null. It creates the
     * impression and registers for ON_USER_CONSUMED, which releaseResources() unregisters. Banners
     * start hidden when the SDK hides ads.
     */
    public void initialize(String str, ActivityTracker activityTracker, NativeFormat nativeFormat, AdConfig adConfig) {
        setBannerHolder(activityTracker);
        this.impression = new AdEventData(str, activityTracker.getAdSdk());
        this.adType = nativeFormat;
        this.impressionFilter = adConfig;
        this.consumeCallback = new EventData<>(AdEvent.ON_USER_CONSUMED, this::onUserConsumed);
        SdkCore core = SdkCore.INSTANCE;
        core.getEventRegistry().register(this.consumeCallback);
        if (core.shouldHideAds()) {
            hideBannerView();
        }
    }

    /**
     * True means hold: the duplicate check is on and the user-consumed event has not arrived.
     * Requests created while this is true go to pendingImpressions.
     */
    public boolean canSendImpression() {
        return this.duplicateCheckEnabled.get() && !this.consumedFlag.get();
    }

    /**
     * A GAM-mediated creative whose id is on the block list counts as already reported. The report
     * paths return early for it.
     */
    public boolean isAlreadyReported() {
        ActivityTracker activityTracker = this.bannerHolder;
        return activityTracker != null && activityTracker.getMediationSdk() == AdSdk.GAM && SdkCore.INSTANCE.getBlockList() != null && this.impression != null && SdkCore.INSTANCE.getBlockList().getCreativeIds().contains(this.impression.getCreativeId());
    }

    /**
     * Uses the same single-flight queueing as fetchTag, for window.getHtml(). Existing html is
     * kept, and the text "null" is not stored.
     */
    public final void fetchHtml(WeakReference<WebView> weakReference, AdTask adTask) {
        AdEventData adEventData = this.impression;
        if (adEventData == null || !TextUtils.isEmpty(adEventData.getHtml())) {
            TaskExecutor.getInstance().execute(adTask);
        } else if (weakReference != null && weakReference.get() != null && this.bannerHolder != null) {
            if (this.htmlFetching.get()) {
                this.htmlCallbacks.add(adTask);
            } else {
                this.htmlFetching.set(true);
                Utils.runOnMainThread(() -> weakReference.get().evaluateJavascript("window.getHtml();", new JsResultCallback<>(result -> {
                    try {
                        if (!StringUtils.isBlank(result)) {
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

    /**
     * Clears the per-show flags so the next ad can be consumed and stopped again. loadStarted is
     * left as is, so startTracking does not run again.
     */
    @Override
    public void resetState() {
        this.ready.set(false);
        this.consumed.set(false);
        this.stopped.set(false);
    }

    /**
     * Applies only to banners created with hideOnLoad. It keeps the banner out of sight while its
     * impression is checked, and showBannerIfHidden() restores it.
     */
    public void hideBannerView() {
        if (this.format != AdFormat.BANNER) {
            return;
        }
        if (this.hideOnLoad) {
            Utils.runOnMainThread(() -> {
                ActivityTracker activityTracker = this.bannerHolder;
                if (activityTracker != null && activityTracker.getAdView() != null) {
                    this.bannerHolder.getAdView().setVisibility(4);
                }
            });
        }
    }

    /**
     * Takes the url from the page's location, falling back to WebView.getUrl() when the script
     * returns an empty result or null. adTask runs on every branch.
     */
    public final void fetchUrl(WeakReference<WebView> weakReference, AdTask adTask) {
        if (weakReference == null || weakReference.get() == null || this.impression == null || !TextUtils.isEmpty(this.impression.getUrl())) {
            TaskExecutor.getInstance().execute(adTask);
        } else {
            Utils.runOnMainThread(() -> weakReference.get().evaluateJavascript("window.location.href", new JsResultCallback<>(result -> {
                if (this.impression == null) {
                    TaskExecutor.getInstance().execute(adTask);
                    return;
                }
                if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("null")) {
                    this.impression.setUrl(result);
                } else {
                    this.impression.setUrl(weakReference.get().getUrl());
                }
                TaskExecutor.getInstance().execute(adTask);
            })));
        }
    }

    public void setBannerHolder(ActivityTracker activityTracker) {
        this.bannerHolder = activityTracker;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * A non-empty url from the callback replaces the stored one. With delayTagFetch, sampling
     * waits for the tag fetch. Otherwise sampling runs first, and html and tag are prefetched only
     * when sampling is enabled.
     */
    @Override
    public void onPageLoaded(WeakReference<WebView> weakReference, String str, boolean loaded) {
        if (!TextUtils.isEmpty(str)) {
            this.impression.setUrl(str);
        }
        if (!this.loadStarted.get()) {
            this.loadStarted.set(true);
            startTracking(weakReference);
        }
        if (!loaded) {
            return;
        }
        if (this.delayTagFetch) {
            fetchHtml(weakReference, new AdTask(() -> {}));
            fetchTag(weakReference, new AdTask(() -> sendSampleIfNeeded(weakReference)));
        } else {
            sendSampleIfNeeded(weakReference);
            if (!this.sampleEnabled.get()) {
                return;
            }
            fetchHtml(weakReference, new AdTask(() -> {}));
            fetchTag(weakReference, new AdTask(() -> {}));
        }
    }

    /**
     * Copies the prepared tag, ltag, html and url into the held impression. It then sends one
     * sample event, or one event per block rule. For example, 3 rules give 3 events and an empty
     * list gives none. adTask is not run when a JSONException is thrown or the creative counts as
     * already reported.
     */
    public final void processImpressions(WeakReference<WebView> weakReference, List<BlockRule> list, boolean shown, boolean sample, AdEventData adEventData, AdTask adTask) {
        if (isAlreadyReported()) {
            return;
        }
        if (weakReference == null || weakReference.get() == null || this.bannerHolder == null || this.impression == null) {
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
                for (BlockRule blockRule : list) {
                    AdEventData adEventData2 = this.impression;
                    // Every copy keeps the held impression's UUID.
                    AdEventData copy = new AdEventData(adEventData2, adEventData2.getImpressionUuid());
                    copy.setBlockRule(blockRule);
                    sendImpressionEvent(shown, sample, copy);
                }
            }
            TaskExecutor.getInstance().execute(adTask);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onSignal(SignalData<String> signalData) {
        AdEventData adEventData = this.impression;
        if (adEventData != null) {
            adEventData.setMediationInfo(signalData.getValue());
        }
        this.pendingSample.set(true);
        if (canSendImpression()) {
            return;
        }
        flushPendingImpressions();
    }

    @Override
    public void onTagReceived(WeakReference<WebView> weakReference, String str) {
        AdEventData adEventData = this.impression;
        if (adEventData != null) {
            adEventData.setTag(str);
            sendSampleIfNeeded(weakReference);
        }
    }

    @Override
    public void sendWhenReady(WeakReference<WebView> weakReference, List<BlockRule> list, boolean shown, boolean sample, AdTask adTask) {
        if (isAlreadyReported()) {
            return;
        }
        if (weakReference != null && weakReference.get() != null) {
            if (shown) {
                hideBannerView();
            }
            fetchUrl(weakReference, new AdTask(() -> fetchTag(weakReference, new AdTask(() -> sendWithFilter(weakReference, list, shown, sample, this.impression, adTask)))));
            return;
        }
        TaskExecutor.getInstance().execute(adTask);
    }

    /**
     * Sample reports skip the html fetch and the stop step. Other reports copy the freshly fetched
     * html into adEventData. When shown, they stop the ad and then show the banner again after
     * sending.
     */
    public final void sendWithFilter(WeakReference<WebView> weakReference, List<BlockRule> list, boolean shown, boolean sample, AdEventData adEventData, AdTask adTask) {
        if (sample) {
            AdConfig adConfig = this.impressionFilter;
            if (adConfig != null) {
                adConfig.prepare(adEventData, prepared -> processImpressions(weakReference, list, shown, sample, prepared, adTask));
                return;
            } else {
                processImpressions(weakReference, list, shown, sample, adEventData, adTask);
                return;
            }
        }
        fetchHtml(weakReference, new AdTask(() -> {
            AdEventData current = this.impression;
            if (current != null) {
                adEventData.setHtml(current.getHtml());
            }
            AdConfig adConfig = this.impressionFilter;
            if (adConfig != null) {
                adConfig.prepare(adEventData, prepared -> processImpressions(weakReference, list, shown, sample, prepared, new AdTask(() -> {
                    if (shown) {
                        stopAd(weakReference, adTask);
                        showBannerIfHidden();
                    }
                })));
            } else {
                processImpressions(weakReference, list, shown, sample, adEventData, new AdTask(() -> {
                    if (shown) {
                        stopAd(weakReference, adTask);
                        showBannerIfHidden();
                    }
                }));
            }
        }));
    }

    /**
     * Acts once per show until resetState(); later calls only run adTask. Non-banners stop through
     * the tracker. Banners get their WebView cleared on the main thread, with the reference
     * checked again there.
     */
    public final void stopAd(WeakReference<WebView> weakReference, AdTask adTask) {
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
            ActivityTracker activityTracker = this.bannerHolder;
            if (activityTracker != null) {
                activityTracker.stopTracking();
            }
            TaskExecutor.getInstance().execute(adTask);
        } else if (weakReference != null && weakReference.get() != null) {
            Utils.runOnMainThread(() -> {
                if (weakReference != null && weakReference.get() != null) {
                    clearWebView(weakReference, adTask);
                    return;
                }
                TaskExecutor.getInstance().execute(adTask);
            });
        } else {
            TaskExecutor.getInstance().execute(adTask);
        }
    }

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
     * Sets consumed so that a later onWebViewReady leaves the ad running, then sends as shown and
     * not a sample.
     */
    @Override
    public void sendImpressions(WeakReference<WebView> weakReference, List<BlockRule> list, AdTask adTask) {
        this.consumed.set(true);
        sendWhenReady(weakReference, list, true, false, adTask);
    }

    /**
     * Routing rules: the request is held while holding is on. It is sent at once when a signal has
     * arrived or the ad was shown, and queued for a later flush otherwise. Only sample reports
     * update SampleAdDataHandler on response.
     */
    public final void sendImpressionEvent(boolean shown, boolean sample, AdEventData adEventData) throws JSONException {
        QueuedImpression impressionRequest = new QueuedImpression(shown, sample, true, adEventData, ServerResponse.class, (code, body, response) -> {
            if (sample) {
                SampleAdDataHandler.getInstance().saveOrUpdateSample(adEventData);
            }
        });
        if (canSendImpression()) {
            this.pendingImpressions.add(impressionRequest);
        } else if (this.pendingSample.get() || shown) {
            ReportSender.getInstance().send(impressionRequest);
        } else {
            pendingImpressions.add(impressionRequest);
        }
    }

    /**
     * Load requests follow the same hold rule but are sent at once whenever holding is off. Debug
     * logging happens only on direct sends.
     */
    public final void sendAdRequest(AdEventData adEventData) throws JSONException {
        AdLoadRequest adLoadRequest = new QueuedImpression(false, false, false, adEventData, ServerResponse.class, (code, body, response) -> {});
        if (canSendImpression()) {
            this.pendingImpressions.add(adLoadRequest);
            return;
        }
        logImpression(adEventData);
        ReportSender.getInstance().send(adLoadRequest);
    }

    /**
     * Must run on the main thread with a live reference, as stopAd ensures. The blank page still
     * defines AFMA_updateActiveView, which returns null.
     */
    public void clearWebView(WeakReference<WebView> weakReference, AdTask adTask) {
        weakReference.get().loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null);
        TaskExecutor.getInstance().execute(adTask);
    }

    @Override
    public void onWebViewReady(WeakReference<WebView> weakReference) {
        // Once consumed, the ad is left running. Otherwise it is stopped with no follow-up task.
        if (this.consumed.get()) {
            return;
        }
        stopAd(weakReference, null);
    }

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

    @Override
    public void onTagUpdated(String str) {
        AdEventData adEventData = this.impression;
        if (adEventData == null) {
            return;
        }
        adEventData.setEventDetail(str);
        ReportSender.getInstance().send(new EventDetailReport(this.impression));
    }

    @Override
    public void onDestroy() {
        this.impression.markClosed();
    }

    /**
     * Ends holding. Held requests go out now only if a signal has already arrived; otherwise
     * onSignal flushes them later.
     */
    public Unit onUserConsumed(Object obj) {
        this.consumedFlag.set(true);
        if (this.pendingSample.get()) {
            flushPendingImpressions();
        }
        return Unit.INSTANCE;
    }
}
