/*
 * Checks that AdNetworkFactory picks a controller by mediator, format and adapter name from the
 * config loaded in setUp. It also checks that a GAM ad counts as an AdSdk.PREBID ad only when its
 * markup holds the cache id from the bidding object.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.ArrayMap;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes these tests touch, such as ArrayMap and org.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkFactoryTest {
    /**
     * Its markup sits in a map under "adm", the key that the GAM entries in setUp name.
     */
    static class GamAd {
        final Map<String, String> response = new HashMap<>();
    }

    /**
     * The object the bidding lambda returns; its targeting map holds the cache id.
     */
    static class PrebidObject {
        final ArrayMap<String, String> targeting = new ArrayMap<>();
    }

    /**
     * ADMOB and MAX list the adapter name PrebidAdapter, and GAM banner and rewarded read "adm".
     * FACEBOOK has no entry and no native format is configured, which the null cases below rely
     * on.
     */
    @Before
    public void setUp() throws Exception {
        String prebid = "{\"prebid\":{\"adapterNames\":[\"PrebidAdapter\"]}}";
        String gam = "{\"data\":{\"key\":\"adm\",\"md\":2},\"prebid\":{\"prebid_map\":{\"md\":2}}}";
        ConfigManager.INSTANCE.load(new JSONObject("{\"ADMOB\":{\"banner\":" + prebid + ",\"interstitial\":" + prebid + ",\"rewarded\":" + prebid + "},"
                + "\"MAX\":{\"banner\":" + prebid + "},"
                + "\"GAM\":{\"banner\":" + gam + ",\"rewarded\":" + gam + "},"
                + "\"PREBID\":{\"banner\":{\"enabled\":true},\"rewarded\":{\"enabled\":true}}}"));
    }

    static AdNetworkParams params(AdSdk mediation, AdFormat format, Object ad, String adapterName, Object prebid) {
        // Returns the same object for every format and ad unit, so a null prebid simulates having
        // no bidding object.
        InAppBidding bidding = (adFormat, adUnitId) -> prebid;
        AdNetworkParams params = new AdNetworkParams(new AdCallbackHolder(), new AdSpec(mediation, ad, format, "unit"), ad,
                new EventBus(null), null, null, bidding);
        params.setAdapterName(adapterName);
        return params;
    }

    static AdController load(AdFormat format, AdNetworkParams params) {
        return AdNetworkFactory.INSTANCE.loadAdForFormat(format, params);
    }

    @Test
    public void picksByMediatorFormatAndAdapterName() {
        // A full class name containing the configured name PrebidAdapter, accepted for each ADMOB
        // format.
        String adapter = "com.example.PrebidAdapter";
        assertTrue(load(AdFormat.BANNER, params(AdSdk.ADMOB, AdFormat.BANNER, new Object(), adapter, null)) instanceof BannerMraidAdapter);
        assertTrue(load(AdFormat.INTERSTITIAL, params(AdSdk.ADMOB, AdFormat.INTERSTITIAL, new Object(), adapter, null)) instanceof InterstitialAdController);
        assertTrue(load(AdFormat.REWARDED, params(AdSdk.ADMOB, AdFormat.REWARDED, new Object(), adapter, null)) instanceof RewardedAdapter);
        AdNetworkParams amazon = params(AdSdk.MAX, AdFormat.BANNER, new Object(), adapter, null);
        // The spec starts as MAX and is switched to AMAZON before loading; loading yields
        // BannerAdapterAmazon and leaves the spec's sdk as AMAZON.
        amazon.getAdSpec().setAdSdk(AdSdk.AMAZON);
        AdController amazonController = load(AdFormat.BANNER, amazon);
        assertTrue(amazonController instanceof BannerAdapterAmazon);
        assertTrue(amazon.getAdSpec().getAdSdk() == AdSdk.AMAZON);

        // Each of these gives null: an unlisted adapter name, no adapter name, a mediator with no
        // config entry, and a format with none.
        assertNull(load(AdFormat.BANNER, params(AdSdk.ADMOB, AdFormat.BANNER, new Object(), "com.example.OtherAdapter", null)));
        assertNull(load(AdFormat.BANNER, params(AdSdk.ADMOB, AdFormat.BANNER, new Object(), null, null)));
        assertNull(load(AdFormat.BANNER, params(AdSdk.FACEBOOK, AdFormat.BANNER, new Object(), adapter, null)));
        assertNull(load(AdFormat.NATIVE, params(AdSdk.ADMOB, AdFormat.NATIVE, new Object(), adapter, null)));
    }

    @Test
    public void gamAdIsPrebidWhenItsMarkupHoldsTheBiddersCacheId() throws Exception {
        PrebidObject prebid = new PrebidObject();
        prebid.targeting.put("hb_cache_id", "Prebid_c4f3");
        GamAd ad = new GamAd();
        ad.response.put("adm", "<script src='https://prebid.example/cache?uuid=c4f3'></script>");
        AdNetworkParams params = params(AdSdk.GAM, AdFormat.BANNER, ad, null, prebid);
        // Built from the GAM banner config; the weak reference below is what lets the resolver
        // reach the ad's markup.
        AdRequestObject markup = new AdRequestObject((GamAdRequest) ConfigManager.INSTANCE.getSdkConfig()
                .getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER), AdSdk.GAM, AdFormat.BANNER, AdJsonKey.GAM_BANNER_JSON);
        markup.setAdObjectReference(new java.lang.ref.WeakReference<>(ad));

        // The markup's uuid and the targeting cache id both hold "c4f3", so the resolver returns a
        // controller and loading gives the banner adapter.
        assertTrue(new PrebidCacheIdResolver(params).extractCacheId(markup) instanceof BannerAdController);
        assertTrue(load(AdFormat.BANNER, params) instanceof BannerMraidAdapter);
        assertTrue(load(AdFormat.REWARDED, params(AdSdk.GAM, AdFormat.REWARDED, ad, null, prebid)) instanceof RewardedAdapter);
        // Through AdValidator, a GAM banner whose markup matches is wrapped with a controller
        // reporting AdSdk.PREBID.
        MediationParams gamBanner = new MediationParams(AdSdk.GAM, ad, (adFormat, adUnitId) -> prebid, new Object(), null, "unit");
        gamBanner.setExtras(AdUnitType.GAM_BANNER);
        assertEquals(AdSdk.PREBID, ((NetworkAdWrapper) AdValidator.createAd(gamBanner)).adController.getAdSdk());

        // Once the uuid no longer matches, or there is no bidding object, the resolver returns
        // null.
        ad.response.put("adm", "<script src='https://prebid.example/cache?uuid=other'></script>");
        assertNull(new PrebidCacheIdResolver(params).extractCacheId(markup));
        assertNull(new PrebidCacheIdResolver(params(AdSdk.GAM, AdFormat.BANNER, ad, null, null)).extractCacheId(markup));
        // Markup without the cache script leaves the factory nothing to load.
        ad.response.put("adm", "<div>house ad</div>");
        assertNull(load(AdFormat.BANNER, params(AdSdk.GAM, AdFormat.BANNER, ad, null, prebid)));
    }
}
