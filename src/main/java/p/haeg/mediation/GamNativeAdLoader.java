/*
 * Native-ad controller for Google Mobile Ads. prepareAd names the mediating adapter, builds an
 * AdSpec, records response and adapter info, and then asks AdFactory for ad data. If that data
 * yields a NativeAdWrapper, its response parser and adapter replace the current ones; otherwise a
 * generic NativeAdFactory and a GAM NativeAdAdapter are used.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class GamNativeAdLoader extends BaseAdController<NativeAd> {

    public final AdSdk adSdk;
    public final AdmobGamNativeAdReflectionIds reflectionIds;
    public GamNativeAdLoader(MediationParams params, AdmobGamNativeAdReflectionIds reflectionIds) {
        super(params, new NativeAdEventParser());
        this.adSdk = params.getMediation();
        this.reflectionIds = reflectionIds;
        this.placement = params.getMediationUnitId();
    }
    @Override
    public Object getEmptyData() {
        return null;
    }

    @Override
    public AdEventData parseAdData(NativeAd data, JSONObject adInfo) {
        // Event data carries only the current adapter's AdSdk; the ad and adInfo arguments are not
        // read.
        return new AdEventData(null, adapter.getAdSdk());
    }

    @Override
    public void prepareAd(NativeAd nativeAd) {
        String mediationName;
        // Without response info there is no adapter class name to read, so the GAM name is used
        // instead.
        if (nativeAd == null || nativeAd.getResponseInfo() == null) {
            mediationName = AdSdk.GAM.getName();
        } else {
            mediationName = nativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        AdSpec adSpec = new AdSpec(adSdk, nativeAd, AdFormat.NATIVE, placement);
        ResponseTracker.trackResponseInfo(nativeAd.getResponseInfo(), adSpec);
        ResponseTracker.trackAdapter(nativeAd, adSpec, mediationName);
        AdNetworkParams initInfo = createTracker(nativeAd, adSpec, mediationName);
        // The created ad data is stored in adInfo before the check, and preparation stops here
        // when isMissing reports it for this mediation name.
        if (isMissing(adInfo = AdFactory.INSTANCE.createAdData(initInfo), mediationName)) return;
        NativeAdWrapper nativeAdWrapper = adInfo.createNativeAd();
        if(nativeAdWrapper != null){
            responseParser = nativeAdWrapper.getResponseParser();
            adapter = nativeAdWrapper.getAdapter();
        } else {
            responseParser = new NativeAdFactory();
            adapter = new NativeAdAdapter(AdSdk.GAM,
                    new AdSpec(AdSdk.GAM, nativeAd, AdFormat.NATIVE), reflectionIds);
        }
    }
}
