/*
 * Tests how trackers read a tag, an ad identifier and a creative id from ad objects by following
 * JSON extraction configs. These are GAM_CONFIG with a regex for AdMob, ConfigManager data sources
 * for Unity, Facebook, AdColony and ironSource, and field reflection for Prebid. The fake ad
 * classes carry fields named after the keys the configs point at. For AdColony and ironSource, the
 * load report posted to a ReportServer is also checked for the WebView URL and creative id.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import android.webkit.WebView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {
    /**
     * response holds JSON in which gws_query_id is found and qid read as the tag; adInfo holds the
     * query string that the regex scans for the id.
     */
    static class AdMobAd {
        final String response = "{\"gws_query_id\":\"g1\",\"qid\":\"Q1\"}";
        final String adInfo = "x=1&ad_id=AB12&y=2";
    }

    /**
     * In the banner entry, tag looks for the key gws_query_id and takes qid from the same object,
     * giving "Q1". data reads adInfo, and the regex "ad_id=[^&]+" then matches "ad_id=AB12" within
     * "x=1&ad_id=AB12&y=2", from which the identifier "AB12" is taken.
     */
    static final String GAM_CONFIG = "{\"banner\":{\"tag\":{\"keys\":[\"gws_query_id\"],\"value\":\"qid\",\"md\":2},"
            + "\"regex\":{\"reg\":\"ad_id=[^&]+\"},\"data\":{\"key\":\"adInfo\",\"md\":2}}}";

    @Test
    public void adMobTrackersReadTheTagAndTheIdThroughTheRegex() throws Exception {
        GamAdRequest config = new GamAdRequest(AdJsonKey.ADMOB_BANNER_JSON, new JSONObject(GAM_CONFIG), "banner");
        AdMobAd ad = new AdMobAd();
        // The spec names MAX as the mediation, and getMediationSdk returns that value rather than
        // the tracker's own network.
        AdMobBannerAd banner = new AdMobBannerAd(ad, new AdSpec(AdSdk.MAX, ad, AdFormat.BANNER, "unit"), config);
        // The signature and identifier are read only after onAdLoaded has processed the ad.
        banner.onAdLoaded(ad);
        assertEquals("Q1", banner.getSignature());
        assertEquals("AB12", banner.getAdIdentifier(ad));
        assertEquals(AdSdk.MAX, banner.getMediationSdk());

        AdMobRewardedTracker rewarded = new AdMobRewardedTracker(ad, new AdSpec(AdSdk.ADMOB, ad, AdFormat.REWARDED, "unit"), config, AdJsonKey.GAM_REWARDED_JSON);
        rewarded.onAdLoaded(ad);
        assertEquals("Q1", rewarded.getTag());
        assertEquals("AB12", rewarded.getAdIdentifier(ad));
        // Text with no match gives null rather than an empty string.
        assertNull(rewarded.extractMatch("no id here"));
        // Changing + to * lets the regex match "ad_id=" with an empty value. "ad_id=&y=2" then
        // yields "" rather than null, which keeps an empty id apart from no match.
        GamAdRequest emptyId = new GamAdRequest(AdJsonKey.ADMOB_BANNER_JSON, new JSONObject(GAM_CONFIG.replace("[^&]+", "[^&]*")), "banner");
        assertEquals("", new AdMobRewardedTracker(ad, rewarded.adUnit, emptyId, AdJsonKey.GAM_REWARDED_JSON).extractMatch("ad_id=&y=2"));
        assertEquals("", new AdMobBannerAd(ad, rewarded.adUnit, emptyId).extractId("ad_id="));
    }

    @Test
    public void trackersReadTheirCreativeThroughTheirDataSources() throws Exception {
        // Each network and format gets its own extraction entry. The ironSource key pattern b_%s
        // becomes b_unit, the key the ironSource holder is given below.
        DataSourcesTest.config("{\"ADMOB\":{\"interstitial\":{\"raw\":{\"keys\":[\"crid\"],\"value\":\"crid\",\"md\":2}},"
                + "\"native\":{\"raw\":{\"keys\":[\"fb_id\"],\"value\":\"fb_id\",\"md\":2}}},"
                + "\"ADCOLONY\":{\"banner\":{\"json\":{\"keys\":[\"url\"],\"md\":2},\"object\":{\"md\":2}}},"
                + "\"IRONSOURCE\":{\"banner\":{\"raw\":{\"key\":\"b_%s\"}}}}");
        // The anonymous class's data field is where the crid is found, through the ADMOB
        // interstitial raw entry.
        Object unityAd = new Object() {
            final JSONObject data = new JSONObject("{\"crid\":\"unity-crid\"}");
        };
        AdSpec unitySpec = new AdSpec(AdSdk.ADMOB, unityAd, AdFormat.INTERSTITIAL, "u");
        UnityInterstitialAd unity = new UnityInterstitialAd(unityAd, unitySpec);
        assertEquals("unity-crid", unity.getAdIdentifier(unityAd));
        // An id stored in the spec under UNITY takes precedence over the one read from the ad's
        // own data.
        unitySpec.ids.put(AdSdk.UNITY, "from-mediation");
        assertEquals("from-mediation", unity.getAdIdentifier(unityAd));

        // The spec carries no ad; the creative id comes from the object handed to onAdLoaded.
        FacebookNativeBannerWrapper facebook = new FacebookNativeBannerWrapper(new AdSpec(AdSdk.ADMOB, null, AdFormat.NATIVE, "f"));
        facebook.onAdLoaded(new DataSourcesTest.Holder("{\"fb_id\":\"fb-crid\"}"));
        assertEquals("fb-crid", facebook.getCreativeId());

        // The view's JSON supplies the url through the json entry, and the creative id nested
        // under info.device_info.raw_ad_creative_id.
        DataSourcesTest.LoadedAdColonyView colonyView = new DataSourcesTest.LoadedAdColonyView(RuntimeEnvironment.getApplication(),
                "{\"url\":\"https://c.example\",\"ad_session_id\":\"s\",\"info\":{\"device_info\":{\"raw_ad_creative_id\":\"colony-crid\"}}}");
        DataSourcesTest.Holder colonyAd = new DataSourcesTest.Holder(colonyView);
        // The load report must carry the URL of this WebView, stored under the "view" field.
        colonyAd.values.put("view", webView("https://colony.mine/b1"));
        try (ReportServer server = new ReportServer()) {
            ReportSender.baseUrl = server.baseUrl();
            // create wraps the ad in a NetworkAdWrapper, whose nativeTracker is the
            // network-specific tracker under test.
            BannerAdWrapper colony = (BannerAdWrapper) ((NetworkAdWrapper) AdValidatorTest.create(AdUnitType.ADCOLONY_BANNER, AdSdk.MAX, colonyAd)).nativeTracker;
            assertEquals("colony-crid", colony.getCreativeId());
            assertEquals("ADCOLONY", colony.getNetworkName(colonyAd));
            assertEquals("https://c.example", colony.getAdContent(null));
            assertLoadReport(server, "https://colony.mine/b1", "colony-crid");

            DataSourcesTest.Holder isAd = new DataSourcesTest.Holder(webView("https://is.mine/b2"));
            // adMarkup is URL-encoded JSON; the tracker decodes it and takes
            // seatbid.bid[0].creativeId, "is-1".
            isAd.values.put("b_unit", new JSONObject().put("adMarkup", URLEncoder.encode("{\"seatbid\":{\"bid\":[{\"creativeId\":\"is-1\"}]}}", "utf-8")).toString());
            IronSourceBannerAd ironSource = (IronSourceBannerAd) ((NetworkAdWrapper) AdValidatorTest.create(AdUnitType.IRONSOURCE_BANNER, AdSdk.IRONSOURCE, isAd)).nativeTracker;
            assertEquals("is-1", ironSource.getAdIdentifier(isAd));
            assertLoadReport(server, "https://is.mine/b2", "is-1");
        }
    }

    static WebView webView(String url) {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Waits until some /v1/load body contains "crid":"<id>", then checks the url field of the
     * first such report. Filtering by crid lets the AdColony and ironSource reports share one
     * server without the second check picking up the first.
     */
    static void assertLoadReport(ReportServer server, String url, String creativeId) throws Exception {
        String crid = "\"crid\":\"" + creativeId + "\"";
        FullscreenAdTrackerTest.pumpUntil(() -> server.requests("/v1/load").stream().anyMatch(r -> r.body.contains(crid)));
        String report = server.requests("/v1/load").stream().filter(r -> r.body.contains(crid)).findFirst().get().body;
        assertEquals(url, new JSONObject(report).getString("url"));
    }

    /**
     * The state is held as the text READY_TO_DISPLAY_PREBID in a field typed Object; the
     * reflection helper finds both fields by name.
     */
    public static class PrebidAd {
        Object interstitialAdUnitState = "READY_TO_DISPLAY_PREBID";
        String gamAdUnitId = "/123/gam";
    }

    @Test
    public void prebidStateAndGamUnitAreReadFromTheirFields() {
        PrebidAd ad = new PrebidAd();
        assertTrue(AdReflectionHelper.INSTANCE.isPrebidReady(ad));
        assertEquals("/123/gam", AdReflectionHelper.INSTANCE.getGamAdUnitId(ad));
        // Any other state reads as not ready, and an object without the field also gives false
        // instead of throwing.
        ad.interstitialAdUnitState = "LOADING";
        assertFalse(AdReflectionHelper.INSTANCE.isPrebidReady(ad));
        assertFalse(AdReflectionHelper.INSTANCE.isPrebidReady(new Object()));
    }
}
