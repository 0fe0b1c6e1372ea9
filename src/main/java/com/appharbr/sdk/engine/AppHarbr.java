/*
 * Holds the engine's global state: the application context and whether initialize has run.
 * initialize stores the configuration in SdkConfigHolder, registers ActivityProvider for the app's
 * activity lifecycle and sets initialized last.
 */
package com.appharbr.sdk.engine;

import android.app.Application;
import android.content.Context;

import com.appharbr.sdk.configuration.AHSdkConfiguration;

import p.haeg.mediation.ActivityProvider;
import p.haeg.mediation.SdkConfigHolder;

/**
 * The engine's entry class: the app initializes it with its context and configuration.
 */
public class AppHarbr {
    public static volatile boolean initialized;
    public static volatile Context context;

    public static void initialize(Context appContext, AHSdkConfiguration configuration) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held.
        context = appContext.getApplicationContext();
        SdkConfigHolder.INSTANCE.setConfiguration(configuration);
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityProvider());
        }
        // Written last to a volatile field, so a reader that sees true also sees the context and
        // configuration already stored.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }
}
