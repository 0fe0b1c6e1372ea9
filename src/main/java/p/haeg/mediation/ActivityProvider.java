package p.haeg.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The app's activities, kept from its activity lifecycle callbacks: the one resumed last, told on
 * the SDK's event registry, and whether the app is in the foreground (one of its activities is
 * started).
 */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    public static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public static volatile int startedActivities;

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static boolean getForegroundState() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        SdkCore.INSTANCE.getEventRegistry().triggerEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
