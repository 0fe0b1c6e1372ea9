package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Tracks one network's ad on its event bus: creates the ad's tracker (createTracker), reads the ad
 * when it loads (onAdLoaded), tells its display (onAdDisplayed), hands a WebView found in it to
 * its reporter, tracks its player once the player data is ready, and limits how long a
 * fullscreen ad stays up. As the ad's controller, it hears the ad's events from its wrapper.
 */
abstract class AdNetworkAdapter @JvmOverloads constructor(
    val adNetworkParams: AdNetworkParams,
    val spec: AdSpec,
    val delayTagFetch: Boolean = false,
) : AdController {
    @JvmField
    var adObject: Any? = adNetworkParams.adObject

    @JvmField
    var lastResult = AdResult(AdStateResult.UNKNOWN)

    @JvmField
    var activityTracker: AdTrackerBase? = null

    @JvmField
    var reporterHolder: ReporterHolder? = null

    @JvmField
    var interceptor: Any? = null

    @JvmField
    var adTag: String? = null

    @JvmField
    val viewCallback = ViewCallback { view -> (view as? WebView)?.let { onWebViewFound(it) } }

    val eventBus: EventBus
        get() = adNetworkParams.eventBus

    private val playerDataReady = EventData<Any?>(AdEvent.ON_AD_PLAYER_DATA_READY) { data ->
        data?.let { spec.playerTracker?.track(it) }
    }

    private var limitSource: AdEventSource? = null

    init {
        if (spec.eventBus == null) spec.eventBus = eventBus
        eventBus.register(playerDataReady)
        val mediation = spec.mediationSdk ?: AdSdk.NONE
        val network = spec.adSdk ?: mediation
        limitSource = when (spec.adFormat) {
            AdFormat.REWARDED -> RewardedAdController(eventBus, eventBus, mediation, network, spec.adNetworkClasses, spec.adUnitId)
            AdFormat.INTERSTITIAL -> InterstitialDelayedLoader(eventBus, eventBus, mediation, network, spec.adNetworkClasses)
            else -> null
        }?.resolveSource()?.also { eventBus.register(it) }
    }

    constructor(adNetworkParams: AdNetworkParams) : this(adNetworkParams, adNetworkParams.adSpec)

    fun getAdSpec(): AdSpec = spec

    fun getScanner() = WebViewScanner

    fun hasActivityClasses(classNames: List<String>) = classNames.any { ClassChecker.isClassAvailable(it) }

    /**
     * Takes the data source of the mediation's spec when the adapter has none, and creates the
     * ad's tracker.
     */
    open fun initialize(adObject: Any?, adSpec: AdSpec?, interceptor: Any?) {
        this.interceptor = interceptor
        if (spec.adDataSource == null) spec.adDataSource = adSpec?.adDataSource
        createTracker(adObject, adSpec ?: spec)
    }

    open fun createTracker(adObject: Any?, adSpec: AdSpec?) {}

    override fun onCreate() {}

    override fun setAdObject(adObject: Any?) {
        this.adObject = adObject
    }

    override fun onAdOpened() = onAdDisplayed(adObject)

    override fun onAdShown() = onAdDisplayed(adObject)

    override fun getResult(): AdResult = lastResult

    override fun getAdSdk(): AdSdk? = spec.adSdk

    override fun getVerificationStatus(): VerificationStatus = when (lastResult.adStateResult) {
        AdStateResult.VERIFIED -> VerificationStatus.VERIFIED
        AdStateResult.BLOCKED -> VerificationStatus.BLOCKED
        else -> VerificationStatus.NOT_VERIFIED
    }

    override fun getAdWrapper(): AdNetworkParams = adNetworkParams

    override fun onAdClicked() {}

    override fun onAdClosed() = eventBus.triggerEvent(AdEvent.ON_AD_CLOSED, adObject)

    override fun onStop() {
        reset()
    }

    override fun onAdLoaded(ad: Any?) {
        startTracking()
        activityTracker?.onAdLoaded(ad)
        processAdView(ad, null)
        onAdViewReady(WeakReference(ad))
    }

    open fun onAdViewReady(adView: WeakReference<Any?>) {}

    /**
     * Searches the ad view for its WebView; the impression found there gets the tag.
     */
    fun trackAdView(adView: WeakReference<Any?>, tag: String?) {
        adTag = tag
        getScanner().submit(
            WebViewScanRequest(eventBus, AdJsonKey.UNCACHEABLE, adView.get(), 3, viewCallback, javaClass, "trackAdView", null)
        )
    }

    open fun startTracking() {}

    open fun onAdDisplayed(ad: Any?) {
        eventBus.triggerEvent(AdEvent.ON_AD_DISPLAYED, ad)
    }

    open fun reset() {
        reporterHolder?.resetState()
    }

    open fun getAdData(ad: Any): JSONObject? = activityTracker?.getDataSource()?.getData() as? JSONObject

    open fun getAdView(ad: Any?): Any? = ad

    open fun processAdView(view: Any?, adContent: String?): Any? = view

    /**
     * Hands the WebView to the ad's reporter, which reports the page it shows.
     */
    open fun onWebViewFound(webView: WebView) {
        val tracker = activityTracker ?: return
        val reporter = reporterHolder ?: ReporterHolder(
            spec.adFormat, adNetworkParams.adObject, eventBus, delayTagFetch, false, false
        ).also {
            it.initialize(spec.adUnitId, tracker, tracker.getNativeFormat(), AdConfig { tracker.getAdContent(webView) })
            reporterHolder = it
        }
        adTag?.let { reporter.onTagReceived(WeakReference(webView), it) }
        reporter.onPageLoaded(WeakReference(webView), webView.url, true)
    }

    override fun releaseResources() {
        adObject = null
        eventBus.unregister(playerDataReady)
        (limitSource as? Releasable)?.releaseResources()
        reporterHolder?.releaseResources()
        activityTracker?.releaseResources()
    }
}
