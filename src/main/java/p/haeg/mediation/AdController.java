package p.haeg.mediation;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;

/**
 * Lifecycle and event callbacks of a single ad.
 */
public interface AdController {

    void onCreate();

    /**
     * Assigns the object representing the ad.
     */
    void setAdObject(Object adObject);

    void onAdOpened();

    void onAdShown();

    /**
     * @return the {@link AdResult} of this ad.
     */
    AdResult getResult();

    /**
     * Called when ad data is loaded.
     */
    void onAdLoaded(Object data);

    /**
     * @return the {@link AdSdk} of this ad.
     */
    AdSdk getAdSdk();

    /**
     * @return the {@link VerificationStatus} of this ad.
     */
    VerificationStatus getVerificationStatus();

    /**
     * @return the {@link AdNetworkParams} of this ad.
     */
    AdNetworkParams getAdWrapper();

    /**
     * Called when the user clicks the ad.
     */
    void onAdClicked();

    /**
     * Called when the ad is closed.
     */
    void onAdClosed();

    /**
     * Called when the controller stops, e.g. after the ad is closed.
     */
    void onStop();

    /**
     * Releases the resources held by the controller.
     */
    void releaseResources();
}
