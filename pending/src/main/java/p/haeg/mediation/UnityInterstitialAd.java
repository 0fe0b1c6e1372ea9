package p.haeg.mediation;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialAd extends BaseAdHolder {

    public final AdReferenceHolder adHolder;
    public final AdSpec adSpec;

    public UnityInterstitialAd(Object reference, AdSpec adSpec) {
        this.setReference(new WeakReference<>(reference));
        this.adSpec = adSpec;
        this.adHolder = new AdReferenceHolder(adSpec.getSdk());
    }

    @Override
    public String resolveId(Object ad) {
        if (!TextUtils.isEmpty(adSpec.findId(getNetwork(), getSdk()))) {
            return adSpec.findId(getNetwork(), getSdk());
        }
        adHolder.setReference(new WeakReference<>(ad));
        return adHolder.getReferenceId();
    }

    @Override
    public void clear() {
        adHolder.clear();
    }

    @Override
    public String getSignature() {
        return adHolder.getSignature(getCurrentAd());
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.UNITY;
    }

    @Override
    public String getAdUnitId() {
        return adSpec.getAdUnitId();
    }

    @Override
    public String getPlacement() {
        return adSpec.getPlacement();
    }

    @Override
    public FormatConfig getAdConfig() {
        return adSpec.getConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getNetwork() {
        return adSpec.getSdk();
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
    public AdDataSource getHolder() {
        return adHolder;
    }

    @Override
    public boolean isPrebid() {
        return false;
    }

    @Override
    public String getBidToken() {
        return null;
    }

}
