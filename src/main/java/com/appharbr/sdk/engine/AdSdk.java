package com.appharbr.sdk.engine;

/**
 * The ad networks and mediators that the SDK tracks.
 */
public enum AdSdk {
    NONE, ADMOB, GAM, MAX, APPLOVIN, ADCOLONY, AMAZON, ADMOST, APPODEAL, AUTOMATTIC, CHARTBOOST, CUSTOM,
    FACEBOOK, FYBER, INMOBI, IRONSOURCE, MESON, MINTEGRAL, MYTARGET, PANGLE, PREBID, UNITY, VUNGLE, XMEDIATOR,
    YANDEX;

    public String getName() {
        return name();
    }
}
