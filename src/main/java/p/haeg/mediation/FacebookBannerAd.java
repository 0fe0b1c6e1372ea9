/*
 * Wraps a Facebook AdView so its AdListener events pass through verification before reaching the
 * publisher's listener. Only onAdLoaded is intercepted: for the wrapped ad it resets state and
 * builds ad data from a tracker. If isAdBlocked reports the ad as blocked, the publisher's
 * onAdLoaded is skipped. The other callbacks are forwarded unchanged.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAd extends BaseAdWrapper<AdView> {

    /**
     * Built in a field initializer before externalListener is assigned, but its callbacks read
     * that field only when invoked.
     */
    public final AdListener listener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            if (externalListener != null) {
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad externalAd) {
            // The equality check ignores load callbacks for any ad other than the wrapped one.
            if (externalAd != null && externalAd.equals(adRef.get())) {
                resetState();
                AdData data = AdFactory.INSTANCE.createAdData(
                        createTracker(adRef.get(), createAdSpec(adRef.get(), null, null), "FacebookBanner")
                );
                if (isAdBlocked(data, AdFormat.BANNER)) {
                    // A blocked ad never reaches the publisher's onAdLoaded or the controller.
                    return;
                }
                adController = data.getController();
                if (adController != null) {
                    adController.onAdLoaded(data.getAdView());
                }
                if (externalListener != null) {
                    externalListener.onAdLoaded(externalAd);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (externalListener != null) {
                externalListener.onLoggingImpression(ad);
            }
        }
    };

    public final AdListener externalListener;

    public FacebookBannerAd(MediationParams params) {
        super(params);
        // May be null; every forwarding callback checks before calling it.
        externalListener = (AdListener) params.getAdListener();
        initialize();
    }

    public AdSpec createAdSpec(AdView ad, String key, Object adObject) {
        // key and adObject are ignored; the placement id is read from the view itself.
        return new AdSpec(AdSdk.FACEBOOK, ad, AdFormat.BANNER, ad.getPlacementId());
    }

    @Override
    public Object getListenerObject() {
        return listener;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
