/*
 * Loads native ads through GamNativeAdLoader and AdValidator.createAd against a fixed config and
 * three block rules. Each test checks the resulting AdStateResult, what reaches the app's
 * onAdBlocked and what is posted to a local ReportServer. The test ads are NativeAd subclasses
 * whose ResponseInfo names the adapter that served them and whose assets hold JSON text, a
 * JSONObject or a Vungle ad. Which of these gets read follows from that adapter name and the
 * extras passed in, and a MAX native ad and a Prebid-served ad go through the same entry point.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;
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
    /**
     * Pairs any assets object with a ResponseInfo carrying only the adapter class name; that name
     * is what separates the Vungle test from the AdMob ones.
     */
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
            // Keeps only the first reason's text; each blocked ad in these tests is expected to
            // break a single rule.
            blocked.add(reasons.iterator().next().reason);
        }

        public void validate(Object view, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, String placement, String trackingInfo) {
        }
    };
    ReportServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // Reports go to the local server, so the tests can read their JSON bodies.
        ReportSender.baseUrl = server.baseUrl();
        // Config for GAM native and PREBID native; in the first test the report's crid comes from
        // the asset under id, the key this config gives as value.
        ConfigManager.INSTANCE.load(new JSONObject("{\"GAM\":{\"native\":{\"raw\":{\"keys\":[\"headline\"],\"value\":\"id\",\"md\":2},"
                + "\"prebid\":{\"native_string\":{\"md\":2},\"prebid_map\":{\"md\":2}}}},\"PREBID\":{\"native\":{\"enabled\":true}}}"));
        SdkCore.INSTANCE.setBlockList(new BlockList(Collections.emptySet(), List.of(new BlockRule("r-adv", "advertiser",
                Collections.singletonList("bad.example"), BlockRule.Action.BLOCK_AND_SEND, AdStateResult.BLOCKED, "blocked advertiser"),
                new BlockRule("r-land", "landingPage", List.of("bad.example"), BlockRule.Action.BLOCK_AND_SEND, AdStateResult.BLOCKED, "blocked landing page"),
                new BlockRule("r-title", "title", List.of("Casino"), BlockRule.Action.BLOCK_AND_SEND, AdStateResult.BLOCKED, "blocked title"))));
    }

    @After
    public void tearDown() {
        // SdkCore is a shared singleton, so the block list is cleared to keep it from reaching
        // other test classes.
        SdkCore.INSTANCE.setBlockList(null);
        server.close();
    }

    AdStateResult load(String assets) {
        // With the AdMob adapter name the loader reads the assets string itself; the unit id
        // native-unit comes back as the report's placement.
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
        // With ADMOB as the SDK and ADMOB_NATIVEAD extras, createAd picks the loader, and the
        // Vungle adapter name makes it read the Vungle ad rather than JSON assets.
        params.setExtras(AdUnitType.ADMOB_NATIVEAD);
        assertEquals(AdStateResult.BLOCKED, AdValidator.createAd(params).load().getAdStateResult());
        assertEquals("v-crid", new JSONObject(server.awaitRequests("/v1/impression", 1).get(0).body).getString("crid"));
    }

    @Test
    public void biddersNativeAdIsReadByThePrebidAdapter() throws Exception {
        android.util.ArrayMap<String, String> targeting = new android.util.ArrayMap<>();
        targeting.put("hb_cache_id", "Prebid_c4f3");
        // The object the lambda below returns for any format and unit; its only field, keys, holds
        // the targeting map with the cache id.
        Object prebid = new Object() {
            final Object keys = targeting;
        };
        // No block rule matches these assets, and hb_uuid c4f3 is what the Prebid adapter later
        // reports as its data.
        String assets = "{\"headline\":\"Win\",\"hb_cache_id\":\"https://prebid.example/cache?uuid=c4f3\",\"hb_uuid\":\"c4f3\"}";
        MediationParams params = new MediationParams(AdSdk.GAM, new LoadedNativeAd("com.google.ads.mediation.admob.AdMobAdapter",
                new JSONObject(assets)), (adFormat, adUnitId) -> prebid, null, app, "native-unit");
        params.setExtras(AdUnitType.GAM_NATIVEAD);
        GamNativeAdLoader loader = (GamNativeAdLoader) AdValidator.createAd(params);
        assertEquals(AdStateResult.VERIFIED, loader.load().getAdStateResult());
        // Although the ad arrived through GAM with the AdMob adapter name, the Prebid data routes
        // it to a PREBID adapter.
        assertEquals(AdSdk.PREBID, loader.adapter.getAdSdk());
        assertEquals("c4f3", loader.adapter.getDataSource().getData());
    }

    AdStateResult loadMax(String title) throws Exception {
        MaxAd ad = new MaxAd();
        ad.nativeAd = new MaxNativeAd();
        ad.nativeAd.title = title;
        ad.size = new AppLovinSdkUtils.Size(320, 50);
        MediationParams params = new MediationParams(AdSdk.MAX, ad, null, null, app, "max-unit");
        params.setExtras(AdUnitType.MAX_NATIVE_AD);
        return AdValidator.createAd(params).load().getAdStateResult();
    }

    @Test
    public void wrappedMaxNativeAdIsCheckedAgainstTheBlockRulesOnLoad() throws Exception {
        // Casino Royale Slots contains Casino, so r-title blocks it.
        assertEquals(AdStateResult.BLOCKED, loadMax("Casino Royale Slots"));
        assertEquals(List.of("blocked title"), blocked);
        assertEquals("r-title", new JSONObject(server.awaitRequests("/v1/impression", 1).get(0).body).getString("block_rule"));
        // A title without Casino breaks no rule.
        assertEquals(AdStateResult.VERIFIED, loadMax("Puzzle Garden"));
    }

    @Test
    public void nativeAdBreakingNoRuleIsVerified() {
        // good.example does not contain bad.example, so no rule matches and onAdBlocked is never
        // called.
        assertEquals(AdStateResult.VERIFIED, load("{\"headline\":\"Win\",\"advertiser\":\"good.example\",\"id\":\"crid-1\"}"));
        assertTrue(blocked.isEmpty());
    }
}
