package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.vungle.ads.internal.model.AdPayload;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class GamNativeAdLoaderTest {
    static class LoadedNativeAd extends NativeAd {
        final Object assets;

        LoadedNativeAd(String adapter, Object assets) {
            super(new ResponseInfo(Collections.emptyList(), adapter));
            this.assets = assets;
        }
    }

    final List<String> blocked = new CopyOnWriteArrayList<>();
    final AHListener app = new AHListener() {
        public void onAdBlocked(Object ad, AdFormat adFormat, AdSdk adSdk, String adUnitId, Set<AdBlockReason> reasons) {
            blocked.add(reasons.iterator().next().reason);
        }

        public void validate(Object view, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, String placement, String trackingInfo) {
        }
    };
    ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        ReportSender.baseUrl = server.baseUrl();
        ConfigManager.INSTANCE.load(new JSONObject("{\"GAM\":{\"native\":{\"raw\":{\"keys\":[\"headline\"],\"value\":\"id\",\"md\":2}}}}"));
        SdkCore.INSTANCE.setBlockList(new BlockList(Collections.emptySet(), List.of(new BlockRule("r-adv", "advertiser",
                Collections.singletonList("bad.example"), BlockRule.Action.BLOCK_AND_SEND, AdStateResult.BLOCKED, "blocked advertiser"),
                new BlockRule("r-land", "landingPage", List.of("bad.example"), BlockRule.Action.BLOCK_AND_SEND, AdStateResult.BLOCKED, "blocked landing page"))));
    }

    @After
    public void tearDown() {
        SdkCore.INSTANCE.setBlockList(null);
        server.close();
    }

    AdStateResult load(String assets) {
        MediationParams params = new MediationParams(AdSdk.GAM, new LoadedNativeAd("com.google.ads.mediation.admob.AdMobAdapter", assets), null, null, app, "native-unit");
        params.setFormat(AdFormat.NATIVE);
        GamNativeAdLoader loader = new GamNativeAdLoader(params, new AdmobGamNativeAdReflectionIds(AdJsonKey.GAM_NATIVE_JSON));
        return loader.load().getAdStateResult();
    }

    @Test
    public void nativeAdBreakingABlockRuleIsBlockedAndReported() throws Exception {
        assertEquals(AdStateResult.BLOCKED, load("{\"headline\":\"Win\",\"advertiser\":\"www.bad.example\",\"id\":\"crid-9\"}"));
        assertEquals(List.of("blocked advertiser"), blocked);
        JSONObject report = new JSONObject(server.awaitRequests("/v1/impression", 1).get(0).body);
        assertEquals("r-adv", report.getString("block_rule"));
        assertEquals("crid-9", report.getString("crid"));
        assertEquals("native-unit", report.getString("placement"));
        assertTrue(report.getBoolean("shown"));
    }

    @Test
    public void vungleServedNativeAdIsReadFromTheVungleAd() throws Exception {
        com.vungle.ads.NativeAd vungle = new com.vungle.ads.NativeAd("Title", "Body");
        vungle.load("v-crid", new AdPayload(new AdPayload.AdUnit("u", "https://bad.example/land", null, null), null));
        MediationParams params = new MediationParams(AdSdk.ADMOB, new LoadedNativeAd("com.google.ads.mediation.vungle.VungleAdapter", vungle), null, null, app, "native-unit");
        params.setExtras(AdUnitType.ADMOB_NATIVEAD);
        assertEquals(AdStateResult.BLOCKED, AdValidator.createAd(params).load().getAdStateResult());
        assertEquals("v-crid", new JSONObject(server.awaitRequests("/v1/impression", 1).get(0).body).getString("crid"));
    }

    @Test
    public void nativeAdBreakingNoRuleIsVerified() {
        assertEquals(AdStateResult.VERIFIED, load("{\"headline\":\"Win\",\"advertiser\":\"good.example\",\"id\":\"crid-1\"}"));
        assertTrue(blocked.isEmpty());
    }
}
