package p.haeg.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper extends BaseBannerTracker {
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
        this.adInfo = new AdInfoHolder(adapterAddon.getSdk());
    }

    @Override
    public void destroy() {
        this.adInfo.clear();
    }

    @Override
    public String getVersion() {
        return this.adInfo.getVersion();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Override
    public String getCreativeId() {
        return this.adInfo.getCreativeId();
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
        this.adInfo.onAdLoaded(this.adRef);
    }

    @Override
    public void releaseResources() {
        this.adRef.clear();
        this.adapter.release();
    }

    @Override
    public String getNetworkName(Object ad) {
        return !TextUtils.isEmpty(this.adapter.getNetworkName(getSdk(), getAdSdk())) ? this.adapter.getNetworkName(getSdk(), getAdSdk()) : this.adInfo.getNetworkName();
    }

    @Override
    public AdDataSource getInfoHolder() {
        return this.adInfo;
    }

    @Override
    public AdSdk getSdk() {
        return this.adapter.getSdk();
    }

    @Override
    public ViewGroup getContainer() {
        return this.adapter.getAdObject() instanceof ViewGroup ? (ViewGroup) this.adapter.getAdObject() : null;
    }

    @Override
    public AdFormatInfo getAdResult() {
        return this.adapter.getFormatInfo(AdFormat.BANNER);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }
}
