package p.haeg.mediation;

import com.appharbr.sdk.engine.AdResult;

/**
 * What the caller holds of an ad the SDK tracks.
 */
public interface AdLifecycle {
    AdResult load();

    AdResult getResult();

    void onAdReady(Object ad);

    void onAdClosed();

    void onPause();

    String getAdUnitId();

    void destroy();

    void releaseResources();
}
