/*
 * Keeps weak references to a banner ad object and its container, plus an AdSpec and an
 * AdInfoHolder; the tracker getters read ids from the spec or from the info holder, which also
 * serves as the data source.
 */
package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper extends AdTrackerBase {
    public WeakReference<Object> adRef;
    public WeakReference<ViewGroup> containerRef;
    public final AdSpec adSpec;
    public final AdInfoHolder adInfo;

    public BannerAdWrapper(Object ad, ViewGroup viewGroup, AdSpec adSpec) {
        this.adRef = new WeakReference<>(ad);
        this.containerRef = new WeakReference<>(viewGroup);
        this.adSpec = adSpec;
        // The info holder is keyed by the spec's mediation SDK.
        this.adInfo = new AdInfoHolder(adSpec.getMediationSdk());
    }

    @Override
    public void clear() {
        this.adInfo.clear();
    }

    @Override
    public String getSignature() {
        return this.adInfo.getAdSessionId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public String getCreativeId() {
        return this.adInfo.getRawCreativeId();
    }

    @Override
    public String getAdUnitId() {
        return this.adSpec.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return this.adSpec.getPlacementId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Collects data through the held weak reference; the ad argument is not used.
        this.adInfo.collectData(this.adRef);
    }

    @Override
    public void releaseResources() {
        // Releases only the ad reference and the spec; containerRef and adInfo are left, and
        // adInfo is emptied only by clear.
        this.adRef.clear();
        this.adSpec.release();
    }

    @Override
    public String getNetworkName(Object ad) {
        // A non-empty name from the spec wins; a null or empty one falls back to the superclass.
        return !TextUtils.isEmpty(this.adSpec.getNetworkName(getMediationSdk(), getAdSdk())) ? this.adSpec.getNetworkName(getMediationSdk(), getAdSdk()) : super.getNetworkName(ad);
    }

    @Override
    public AdDataSource getDataSource() {
        return this.adInfo;
    }

    @Override
    public AdSdk getMediationSdk() {
        return this.adSpec.getMediationSdk();
    }

    @Override
    public ViewGroup getAdView() {
        // Yields the spec's ad object only when it is a ViewGroup, otherwise null.
        return this.adSpec.getAdObject() instanceof ViewGroup ? (ViewGroup) this.adSpec.getAdObject() : null;
    }

    @Override
    public FormatDetails getFormatDetails() {
        return this.adSpec.getFormatDetails(AdFormat.BANNER);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityDisplayed(Activity activity) {
    }
}
