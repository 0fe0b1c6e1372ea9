/*
 * Tracks a Unity interstitial by keeping the ad in an AdReferenceHolder, which also serves as the
 * data source and supplies the reference id and signature. The identifier comes from the AdSpec
 * when it has one. Otherwise it comes from the holder after the holder is pointed at the given ad.
 * releaseResources releases the base class first, then the holder and the spec.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialAd extends AdTrackerBase {

    public final AdReferenceHolder adHolder;
    public final AdSpec adSpec;

    public UnityInterstitialAd(Object reference, AdSpec adSpec) {
        this.setAdReference(new WeakReference<>(reference));
        this.adSpec = adSpec;
        this.adHolder = new AdReferenceHolder(adSpec.getMediationSdk());
    }

    @Override
    public String getAdIdentifier(Object ad) {
        // findId is called twice, once to test and once to return, so it must give the same answer
        // both times.
        if (!TextUtils.isEmpty(adSpec.findId(getMediationSdk(), getAdSdk()))) {
            return adSpec.findId(getMediationSdk(), getAdSdk());
        }
        // Replaces the reference set by onAdLoaded, so the id is read from the ad passed here.
        adHolder.setReference(new WeakReference<>(ad));
        return adHolder.getReferenceId();
    }

    @Override
    public void clear() {
        adHolder.clear();
    }

    @Override
    public String getSignature() {
        return adHolder.getSignature(getAdObject());
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public String getAdUnitId() {
        return adSpec.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adSpec.getPlacementId();
    }

    @Override
    public FormatDetails getFormatDetails() {
        return adSpec.getFormatDetails(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adSpec.getMediationSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adHolder.setReference(new WeakReference<>(ad));
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        adHolder.release();
        adSpec.release();
    }

    @Override
    public AdDataSource getDataSource() {
        return adHolder;
    }

    @Override
    public boolean isPrebid() {
        // Always false; Unity interstitials are never treated as prebid.
        return false;
    }

    @Override
    public String getBidToken() {
        return null;
    }

}
