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
    public final AdSpec adapter;
    public final AdInfoHolder adInfo;

    public BannerAdWrapper(Object ad, ViewGroup viewGroup, AdSpec adapterAddon) {
        this.adRef = null;
        this.containerRef = null;
        this.adRef = new WeakReference<>(ad);
        this.containerRef = new WeakReference<>(viewGroup);
        this.adapter = adapterAddon;
        this.adInfo = new AdInfoHolder(adapterAddon.getMediationSdk());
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
        return this.adapter.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return this.adapter.getPlacementId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        this.adInfo.collectData(this.adRef);
    }

    @Override
    public void releaseResources() {
        this.adRef.clear();
        this.adapter.release();
    }

    @Override
    public String getNetworkName(Object ad) {
        return !TextUtils.isEmpty(this.adapter.getNetworkName(getMediationSdk(), getAdSdk())) ? this.adapter.getNetworkName(getMediationSdk(), getAdSdk()) : super.getNetworkName(ad);
    }

    @Override
    public AdDataSource getDataSource() {
        return this.adInfo;
    }

    @Override
    public AdSdk getMediationSdk() {
        return this.adapter.getMediationSdk();
    }

    @Override
    public ViewGroup getAdView() {
        return this.adapter.getAdObject() instanceof ViewGroup ? (ViewGroup) this.adapter.getAdObject() : null;
    }

    @Override
    public FormatDetails getFormatDetails() {
        return this.adapter.getFormatDetails(AdFormat.BANNER);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityDisplayed(Activity activity) {
    }
}
