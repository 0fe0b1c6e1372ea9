/*
 * Intercepts AdColony interstitial callbacks and stands in for the publisher's own listener, which
 * getListenerObject exposes. Each callback first runs the default AdColonyInterstitialListener
 * handling, then feeds the internal ad controller where relevant, and then forwards the event to
 * the publisher listener captured at construction. The controller is created only when an ad
 * opens, so clicks or closes before any open reach no controller. Closing drives the controller
 * through its close and stop steps.
 */
package p.haeg.mediation;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter extends BaseAdWrapper<AdColonyInterstitialWrapper> {

    /**
     * Publisher listener taken from the mediation params; when null, events are handled internally
     * only.
     */
    public final AdColonyInterstitialListener wrappedListener;

    /**
     * In each callback the order is the same: the super call first, then the controller, then the
     * publisher listener.
     */
    public final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);
            if (wrappedListener != null) {
                wrappedListener.onAudioStarted(ad);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);
            if (wrappedListener != null) {
                wrappedListener.onAudioStopped(ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            // adController stays null until onOpened has run, so this guard skips tracking for
            // clicks on an ad that never opened.
            if (adController != null) {
                adController.onAdClicked();
            }
            if (wrappedListener != null) {
                wrappedListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (adController != null) {
                adController.onAdClosed();
                // The close is recorded before the controller stops, so onAdClosed still sees a
                // running controller.
                adController.onStop();
            }
            if (wrappedListener != null) {
                wrappedListener.onClosed(ad);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            if (wrappedListener != null) {
                wrappedListener.onExpiring(ad);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
            super.onIAPEvent(ad, product_id, engagement_type);
            if (wrappedListener != null) {
                wrappedListener.onIAPEvent(ad, product_id, engagement_type);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            if (wrappedListener != null) {
                wrappedListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // A previous controller is reset before a new one replaces it, so reopening never
            // leaves two controllers tracking ads.
            resetController();
            // The ad spec comes from the wrapper held in adRef; createAdSpec ignores its last two
            // arguments, so passing null there is harmless.
            adController = new InterstitialAdController(new AdNetworkParams(
                    callbackHolder,
                    createAdSpec(adRef.get(), null, null),
                    ad,
                    eventBus,
                    ahListener,
                    null,
                    bidding
            ));

            // No controller exists at fill time, so load and open are reported together here, in
            // that order, after the ad object is attached.
            adController.setAdObject(ad);
            adController.onAdLoaded(ad);
            adController.onAdOpened();
            if (wrappedListener != null) {
                wrappedListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            if (wrappedListener != null) {
                wrappedListener.onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (wrappedListener != null) {
                wrappedListener.onRequestNotFilled(zone);
            }
        }
    };

    public AdColonyInterstitialAdapter(MediationParams wrapper) {
        super(wrapper);
        // The cast throws ClassCastException if the params hold a listener of another type; a null
        // listener passes through.
        wrappedListener = (AdColonyInterstitialListener) wrapper.getAdListener();
        // Runs after wrappedListener is assigned, so the listener is complete by the time
        // initialization runs.
        initialize();
    }

    @Override
    public Object getListenerObject() {
        return listener;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * The key and adObject are ignored; every spec is an AdColony interstitial spec for the given
     * wrapper.
     */
    public AdSpec createAdSpec(
            AdColonyInterstitialWrapper wrapper,
            String key,
            Object adObject
    ) {
        return new AdSpec(
                AdSdk.ADCOLONY,
                wrapper,
                AdFormat.INTERSTITIAL);
    }
}
