/*
 * Finds the activity that shows an ad and then looks inside it for player data. If the caller
 * already has the activity it is handled at once. Otherwise a poller built from
 * activityDynamicPoller gets the current activity and hands back each non-null one it reports.
 * Handling an activity fires ON_AD_ACTIVITY_DISPLAYED and starts a second poller from
 * exoplayerDynamicPoller. That poller's producer looks up a TextureView.SurfaceTextureListener in
 * the activity, and each value it finds is published as ON_AD_PLAYER_DATA_READY.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import p.haeg.mediation.AdEvent.ON_AD_ACTIVITY_DISPLAYED
import p.haeg.mediation.AdEvent.ON_AD_PLAYER_DATA_READY

class AdMobGamPollers(
    var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails,
    var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails?,
    private val exoplayerMD: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val activityTracker: ActivityTracker,
) {

    /**
     * A non-null activity skips polling; a null one starts the activity poller, which later
     * reaches the same onActivityDisplayed path.
     */
    fun startPollers(
        activity: Activity?,
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        if (activity != null) {
            onActivityDisplayed(activity, exoplayerPollerPrefKey)
        } else {
            startActivityPoller(
                activityPollerPrefKey = activityPollerPrefKey,
                exoplayerPollerPrefKey = exoplayerPollerPrefKey,
            )
        }
    }

    fun startActivityPoller(
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String,
    ) {
        // Destructured in component order into interval, duration and repeat count, which go into
        // PollerParams in that order with the scope, both dispatchers, the preference key and a
        // log label.
        val (interval, duration, repeatCount) = activityDynamicPoller
        PollerManager.startPolling(
            PollerParams(
                interval,
                duration,
                repeatCount,
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                activityPollerPrefKey,
                "Admob_GAM Activity",
            ),
            CurrentActivityGetter,
            { activity: Activity? ->
                if (activity != null) {
                    // Null results are dropped, so only a found activity fires the event and
                    // starts the exoplayer poller.
                    onActivityDisplayed(activity, exoplayerPollerPrefKey)
                }
            },
        )
    }

    fun onActivityDisplayed(
        activity: Activity,
        exoplayerPollerPrefKey: String,
    ) {
        // Only an AdActivity is recorded by activityTracker, but the displayed event and the
        // exoplayer poller run for any activity.
        if (activity is AdActivity) {
            activityTracker.onActivityDisplayed(activity)
        }
        eventBus.triggerEvent(ON_AD_ACTIVITY_DISPLAYED, activity)
        startExoplayerPoller(
            activity = activity,
            exoplayerPollerPrefKey = exoplayerPollerPrefKey
        )
    }

    fun startExoplayerPoller(
        activity: Activity,
        exoplayerPollerPrefKey: String,
    ) {
        // Nothing starts when either exoplayer config is missing or NetworkUtils.isMainThread() is
        // false, so a call from the activity poller's callback goes on only if that callback runs
        // on the main thread.
        if (exoplayerDynamicPoller == null || exoplayerMD == null || !NetworkUtils.isMainThread()) {
            return
        }
        val (interval, duration, repeatCount) = exoplayerDynamicPoller!!
        // The producer runs the lookup against this same activity on each call; a null result,
        // including one from a caught exception, publishes nothing.
        PollerManager.startPolling(
            PollerParams(
                interval,
                duration,
                repeatCount,
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                exoplayerPollerPrefKey,
                "Admob_GAM Exoplayer",
            ),
            { createListenerProxy(activity) },
            { data: Any? ->
                data?.let {
                    eventBus.triggerEvent(ON_AD_PLAYER_DATA_READY, data)
                }
            },
        )
    }

    /**
     * Returns null when exoplayerMD is null or when ReflectionFinder.find throws; the exception is
     * logged and not passed on to the poller.
     */
    fun createListenerProxy(activity: Activity): Any? = try {
        exoplayerMD?.let {
            ReflectionFinder.find(
                TextureView.SurfaceTextureListener::class.java,
                activity,
                it.md
            )
        }
    } catch (e: Exception) {
        Logger.logException(e)
        null

    }

    /**
     * A getter with no state, used as the activity poller's value source; each call asks
     * ActivityProvider for the current activity.
     */
    private object CurrentActivityGetter : () -> Activity? {
        override fun invoke(): Activity? {
            return ActivityProvider.getCurrentActivity()
        }
    }

}
