/*
 * Base tracker for fullscreen ads that limits how long an ad may stay on screen. The handlers set
 * up by fillEventsData store the shown activity or dialog as weak references and start a coroutine
 * timer of limitDuration seconds. Close and block events cancel that timer. When the timer fires,
 * enforceActivityRule hides a dialog that is still showing. For an activity whose class is in
 * classNameList, it instead reports the exceeded limit, and both paths go through a
 * BEFORE_AD_FORCE_CLOSED event. resolveSource returns the tracker only when the SDK configuration
 * includes its ad format.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Dialog
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import p.haeg.mediation.AdEvent.AFTER_AD_FORCE_CLOSED
import p.haeg.mediation.AdEvent.BEFORE_AD_FORCE_CLOSED
import p.haeg.mediation.AdEvent.ON_AD_ACTIVITY_DISPLAYED
import p.haeg.mediation.AdEvent.ON_AD_BLOCKED
import p.haeg.mediation.AdEvent.ON_AD_CLOSED
import p.haeg.mediation.AdEvent.ON_AD_DIALOG_DISPLAYED
import p.haeg.mediation.AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION

abstract class FullscreenAdTracker(
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    protected val mediation: AdSdk,
    val adNetwork: AdSdk,
    protected val adFormat: AdFormat,
    protected val classNameList: List<String>,
) :
    AdEventSource, Releasable {

    /**
     * Handler table filled by fillEventsData and emptied by releaseResources; fillEventsData only
     * appends, so calling it twice registers each event twice.
     */
    override val eventsData: MutableList<EventData<*>> = mutableListOf()

    var settings: AdSettings = AdSettingsProvider.provideSettings()

    /**
     * Measured in seconds, converted with TimeUnit.SECONDS in startTimer; a value of 0 or less
     * disables the timer. It is volatile so a write is visible to the timer coroutine running on
     * another thread.
     */
    @Volatile
    var limitDuration: Long = 0L

    /**
     * Weak so the tracker does not keep the ad's activity or dialog alive; once the target is
     * collected, get() returns null.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null

    private var timerJob: Job? = null


    override fun fillEventsData() {
        eventsData.add(EventData(ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        eventsData.add(EventData(ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        eventsData.add(EventData(ON_AD_CLOSED, ::onAdClosed))
        eventsData.add(EventData(ON_AD_BLOCKED, ::onAdBlocked))
    }

    /**
     * Determines if this ad impression should be ignored based on the SDK configuration.
     */
    fun shouldIgnoreAd(): Boolean {
        // The ad is ignored unless a configuration exists, the SDK is not disabled and adFormat is
        // among its formats; for example, a missing configuration returns true.
        if (SdkConfigHolder.getConfigurationSafely() != null && !SdkConfigHolder.isSdkDisabled()) {
            val sdkConfig: AHSdkConfiguration? = SdkConfigHolder.getConfigurationSafely()
            if (isAdFormatIncluded(sdkConfig?.getAdFormats(), adFormat)) {
                return false
            }
        }
        return true
    }

    fun startTimer() {
        // Calls restart the timer rather than adding a second one: any earlier job is cancelled
        // first. An activity event followed by a dialog event leaves one countdown, timed from the
        // later event. With limitDuration 30 the job waits 30000 ms.
        if (limitDuration > 0) {
            cancelTimer()
            timerJob = coroutineScope.launch {
                delay(TimeUnit.SECONDS.toMillis(limitDuration))
                // Skips enforcement if the job was cancelled after the delay finished.
                if (isActive) {
                    enforceActivityRule()
                }
            }
        }
    }

    fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    open fun onAdDisplayActivity(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
        }
        startTimer()
    }

    open fun onAdDisplayDialog(dialog: Dialog?) {
        dialog?.let {
            dialogRef = WeakReference(it)
        }
        startTimer()
    }

    open fun onAdClosed(ad: Any?) {
        cancelTimer()
    }

    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        cancelTimer()
    }

    /**
     * Setting the limit to 0 makes later startTimer calls do nothing until limitDuration is set
     * again; the weak references are cleared but not set to null.
     */
    override fun releaseResources() {
        cancelTimer()
        limitDuration = 0L
        eventsData.clear()
        activityRef?.clear()
        dialogRef?.clear()
        timerJob?.cancel()
        timerJob = null
    }

    open fun enforceActivityRule() {
        // A reachable dialog takes priority: the method returns here whether or not the dialog is
        // still showing, so the activity checks never run while that dialog can still be reached.
        dialogRef?.get()?.let { dialog ->
            if (dialog.isShowing) {
                eventBus.triggerEvent(BEFORE_AD_FORCE_CLOSED, dialog) { forceHideDialog() }
            }
            return
        }
        // An empty allow list turns off activity enforcement completely.
        if (classNameList.isEmpty()) return
        // A stored activity that is not in the list is dropped, so the next line falls back to
        // ActivityProvider's current activity.
        activityRef?.get()
            ?.let { activity ->
                if (!classNameList.contains(activity.javaClass.name)) {
                    activityRef?.clear()
                    onActivityNotAllowed(activity.javaClass.name)
                }
            }
        val activity = activityRef?.get() ?: ActivityProvider.getCurrentActivity() ?: return
        if (!classNameList.contains((activity.javaClass.name))) {
            onActivityNotAllowed(activity.javaClass.name)
        } else {
            // The allowed activity is passed on as a weak reference; the exceeded event fires only
            // if it still reports displaying.
            eventBus.triggerEvent(BEFORE_AD_FORCE_CLOSED, activity) {
                notifyIfExceeded(WeakReference(activity))
            }
        }
    }

    fun forceHideDialog() {
        // Dialog.hide changes the UI, so it runs on the main dispatcher; the limit event is sent
        // before AFTER_AD_FORCE_CLOSED.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()
                ?.let {
                    it.hide()
                    eventBus.triggerEvent(ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, limitDuration)
                    eventBus.triggerEvent(AFTER_AD_FORCE_CLOSED, it)
                }

        }
    }

    fun notifyIfExceeded(activity: WeakReference<Activity>) {
        if (activity.isDisplaying()) {
            eventBus.triggerEvent(ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, limitDuration)
        }
    }


    // No action is taken for an activity outside the allowed class names.
    fun onActivityNotAllowed(extractedActivityClassName: String) {}

    /**
     * Returns null when the ad should be ignored, otherwise this tracker.
     */
    open fun resolveSource(): AdEventSource? {
        return if (shouldIgnoreAd()) null
        else this
    }


    /**
     * A null list means no network is disabled, so the result is false.
     */
    fun isDisabledNetwork(listOfDisabledAdNetworks: List<AdSdk>?): Boolean =
        listOfDisabledAdNetworks?.contains(adNetwork) ?: false

}
