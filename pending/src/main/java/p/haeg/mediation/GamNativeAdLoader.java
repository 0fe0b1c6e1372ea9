package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class GamNativeAdLoader extends BaseAdController<NativeAd> {

    public final AdSdk adSdk;
    public final NativeAdReflectionIds fallbackFactory;
    public GamNativeAdLoader(MediationParams params, NativeAdReflectionIds fallbackFactory) {
        super(params, new NativeAdEventParser());
        this.adSdk = params.getMediation();
        this.fallbackFactory = fallbackFactory;
        this.placement = params.getMediationUnitId();
    }
    @Override
    public Object getEmptyData() {
        return null;
    }

    @Override
    public AdEventData createResponse(NativeAd data, JSONObject adInfo) {
        return new AdEventData(null, adapter.getAdData());
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        String mediationName;
        if (nativeAd == null || nativeAd.getResponseInfo() == null) {
            mediationName = AdSdk.GAM.getName();
        } else {
            mediationName = nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        AdSpec adSpec = new AdSpec(adSdk, nativeAd, AdFormat.NATIVE, placement);
        GamAdSpecHelper.applyResponseInfo(nativeAd.getResponseInfo(), adSpec);
        GamAdSpecHelper.applyNativeAd(nativeAd, adSpec, mediationName);
        JSONObject initInfo = createTracker(nativeAd, adSpec, mediationName);
        if (isMissing(adInfo = MediationInfoResolver.INSTANCE.resolve(initInfo), mediationName)) return;
        NativeAdWrapper nativeAdWrapper = adInfo.g();
        if(nativeAdWrapper != null){
            responseParser = nativeAdWrapper.getResponseParser();
            adapter = nativeAdWrapper.getAdapter();
        } else {
            responseParser = new DefaultResponseParser();
            adapter = new NativeAdAdapter(AdSdk.GAM,
                    new AdSpec(AdSdk.GAM, nativeAd, AdFormat.NATIVE), fallbackFactory);
        }
    }
}
