package com.appharbr.sdk.engine;

import android.app.Application;
import android.content.Context;

import p.haeg.mediation.LifecycleHolder;

/**
 * The engine's entry class: the app initializes it with its context.
 */
public class AppHarbr {
    public static volatile boolean initialized;
    public static volatile Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new LifecycleHolder());
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }
}
