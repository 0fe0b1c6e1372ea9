/*
 * Tracks one IronSource banner. It holds the banner object weakly, keeps the request's AdSpec for
 * ids and format details, and delegates creative data to an IronSourceBannerParser built from the
 * banner config. onAdLoaded hands the weak reference to the parser. releaseResources detaches the
 * hierarchy listener, clears the reference, resets the parser and releases the spec.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceBannerAd extends AdTrackerBase {

    /**
     * Weak so this tracker does not keep the banner alive; getAdView and releaseResources treat a
     * cleared reference as no banner.
     */
    public final WeakReference<Object> adRef;
    public final AdSpec adInfo;
    public final IronSourceBannerParser bannerParser;

    public IronSourceBannerAd(Object adObject, AdSpec adInfo, IronSourceBannerConfig ironSourceBannerConfig) {
        adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;

        this.bannerParser = new IronSourceBannerParser(ironSourceBannerConfig, adInfo.getMediationSdk(), AdFormat.BANNER, adInfo.getAdUnitId());
    }


    @Override
    public void clear() {
        bannerParser.reset();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }


    @Override
    public String getCreativeId() {
        // No creative ID or tag is kept here; the creative ID is the parser's.
        return bannerParser.getCreativeId();
    }

    @Override
    public String getTag() {
        return null;
    }


    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public ViewGroup getAdView() {
        // Returns null for a banner object that is not a ViewGroup or that has already been
        // collected.
        return adRef.get() instanceof ViewGroup ? ((ViewGroup) adRef.get()) : null;
    }


    @Override
    public FormatDetails getFormatDetails() {
        return adInfo.getFormatDetails(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        bannerParser.collectData(adRef);
    }

    @Override
    public void onActivityDisplayed(Activity currentActivity) {

    }

    @Override
    public void releaseResources() {
        // Removes the hierarchy-change listener from the banner view before the reference is
        // cleared; otherwise that listener stays on the view.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        bannerParser.reset();
        adInfo.release();
    }

    @Override
    public void onPause() {

    }

    @Override
    public AdDataSource getDataSource() {
        return bannerParser;
    }

    @Override
    public String getAdIdentifier(Object ad) {
        // Ignores its argument and returns the parser's creative id, the same value as
        // getCreativeId.
        return bannerParser.getCreativeId();
    }
}
