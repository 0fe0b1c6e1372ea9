/*
 * Checks the readers that pull creative ids, markup and ad data out of loaded network ad objects.
 * Each test builds an object shaped where the reader looks for it, often nested in a Holder or an
 * anonymous class field. Where needed it loads matching config through ConfigManager, then passes
 * the object in a WeakReference to collectData and asserts what came out. The last test checks
 * that ReflectionFinder and ValueExtractor stop at the level limit they are given.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.adcolony.sdk.AdColonyAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.internal.model.AdPayload;
import com.yandex.mobile.ads.banner.BannerAdView;

import io.bidmachine.AuctionResult;
import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {
    /** Where a network keeps what it loaded: a field, a map, an object inside another. */
    static class Holder {
        final Object kept;
        /**
         * Readers search map values too; the IronSource and BidMachine tests store their data here
         * under string keys.
         */
        final Map<String, Object> values = new HashMap<>();

        Holder(Object kept) {
            this.kept = kept;
        }
    }

    static class LoadedAdColonyView extends AdColonyAdView {
        final String response;

        LoadedAdColonyView(Context context, String response) {
            super(context);
            this.response = response;
        }
    }

    /**
     * The state map holds the MRAID markup and the native structure under the keys that the YANDEX
     * config names.
     */
    static class LoadedYandexView extends BannerAdView {
        final Map<String, String> state = new HashMap<>();

        LoadedYandexView(Context context) {
            super(context);
        }
    }

    static void config(String json) throws Exception {
        ConfigManager.INSTANCE.load(new JSONObject(json));
    }

    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adColonyBannerJsonIsReadFromItsView() throws Exception {
        config("{\"ADCOLONY\":{\"banner\":{\"object\":{\"md\":2},\"json\":{\"keys\":[\"ad_session_id\",\"url\"],\"md\":2}}}}");
        String response = "{\"ad_session_id\":\"s-1\",\"url\":\"https://cdn.example/ad\",\"width\":320,"
                + "\"info\":{\"device_info\":{\"serve_time\":1.5,\"raw_ad_creative_id\":\"crid-7\"}}}";
        // The holder is built for AdSdk.ADMOB, yet it reaches the view one field down inside
        // Holder. From the response it reads ad_session_id, url as data,
        // info.device_info.raw_ad_creative_id, and width 320.
        AdInfoHolder holder = new AdInfoHolder(AdSdk.ADMOB);
        holder.collectData(new WeakReference<>(new Holder(new LoadedAdColonyView(context, response))));
        assertEquals("s-1", holder.getAdSessionId());
        assertEquals("https://cdn.example/ad", holder.getData());
        assertEquals("crid-7", holder.getRawCreativeId());
        assertEquals(320, holder.width);
    }

    @Test
    public void ironSourceCreativeIdComesFromTheFirstSeatbid() throws Exception {
        // "banner_%s" is filled with the unit id, giving the map key "banner_unit-1" used below.
        IronSourceBannerConfig config = new IronSourceBannerConfig(new JSONObject("{\"banner\":{\"raw\":{\"key\":\"banner_%s\"}}}"));
        String bid = "{\"seatbid\":{\"bid\":[{\"crid\":\"is-crid\"},{\"crid\":\"second\"}]}}";
        Holder ad = new Holder(null);
        // The stored value is a JSON string whose adMarkup holds the URL-encoded bid, so the
        // parser has to undo both layers. Of the two bids in seatbid.bid, the first, "is-crid",
        // wins.
        ad.values.put("banner_unit-1", new JSONObject().put("adMarkup", URLEncoder.encode(bid, "utf-8")).toString());
        IronSourceBannerParser parser = new IronSourceBannerParser(config, AdSdk.IRONSOURCE, AdFormat.BANNER, "unit-1");
        parser.collectData(new WeakReference<>(ad));
        assertEquals("is-crid", parser.getCreativeId());
    }

    @Test
    public void fyberXmlResponseGivesMarkupAndTheImpressionCreativeId() throws Exception {
        FyberConfig config = new FyberConfig(new JSONObject("{\"banner\":{\"placement\":{\"md\":3},\"crid\":{\"key\":\"X-Crid\",\"md\":2}}}"), "banner");
        ImpressionData impression = new ImpressionData();
        impression.setCreativeId("fy-crid");
        Object content = new Object() {
            final String placement = "spot-9";
            final String response = "<tns:Response><tns:Ad><![CDATA[<script src=\"mraid.js\"></script><div>ad</div>]]></tns:Ad></tns:Response>";
            final ImpressionData data = impression;
        };
        // The spot is registered with the manager, and collectData gets a reference to null, so
        // the spot can only come from the manager.
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        spot.setAdContent(content);

        FyberAdSpotWrapper wrapper = new FyberAdSpotWrapper(config, AdSdk.FYBER, AdFormat.BANNER, "spot-9", new FyberReflectionKeys());
        wrapper.collectData(new WeakReference<>(null));
        assertSame(spot, wrapper.getAdSpot());
        assertTrue(wrapper.isXmlResponse);
        // The markup is the CDATA content with its XML wrapper removed. The creative id comes from
        // the ImpressionData.
        assertEquals("<script src=\"mraid.js\"></script><div>ad</div>", wrapper.getMarkup());
        assertEquals("fy-crid", wrapper.getCreativeId());

        FyberConfig metadataConfig = new FyberConfig(new JSONObject("{\"banner\":{\"crid\":{\"key\":\"X-Crid\"},"
                + "\"adomain\":{\"key\":\"adomain\"},\"ad_type\":{\"key\":\"at\"},\"content_type\":{\"key\":\"ct\"}}}"), "banner");
        FyberAdSpotWrapper metadata = new FyberAdSpotWrapper(metadataConfig, AdSdk.FYBER, AdFormat.BANNER, "spot-9", new FyberReflectionKeys());
        // The config's crid key "X-Crid" picks the outer entry, and "fy-7" is read out of the crid
        // element in the inner value.
        metadata.parseMetadata(Collections.singletonMap("X-Crid", new HashMap<>(Collections.singletonMap("x-crid", "<crid>fy-7</crid>"))));
        assertEquals("fy-7", metadata.getCreativeId());
    }

    @Test
    public void vungleHtmlIsDecompressedAndVideoOrNativeDataBuilt() throws Exception {
        // The HTML is gzipped, then Base64-encoded without line wraps, and EC_HTML_COMPRESS "true"
        // marks it as compressed. The reader must undo both steps to get the plain HTML back.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("<html>vungle</html>".getBytes("UTF-8"));
        }
        Map<String, String> mraid = new HashMap<>();
        mraid.put("EC_HTML_COMPRESS", "true");
        mraid.put("EC_HTML", Base64.encodeToString(zipped.toByteArray(), Base64.NO_WRAP));
        BaseAd html = new BaseAd();
        html.load("v-crid", new AdPayload(new AdPayload.AdUnit("unit-v", null, null, null), mraid));
        VungleAdData interstitial = new VungleAdData(AdFormat.INTERSTITIAL);
        interstitial.collectData(new WeakReference<>(html));
        assertEquals("<html>vungle</html>", interstitial.getAdMarkup());
        assertEquals("v-crid", interstitial.getCreativeId());
        assertEquals("unit-v", interstitial.getAdUnitId());

        Map<String, String> replacements = new HashMap<>();
        // MAIN_STREAM becomes videoUrl, and APP_STORE_ID becomes a store details URL with
        // id=com.example.game used as landingPage. The click tracker list fills trackers.
        replacements.put("MAIN_STREAM", "https://cdn.example/v.mp4");
        replacements.put("APP_STORE_ID", "com.example.game");
        BaseAd video = new BaseAd();
        video.load("v2", new AdPayload(new AdPayload.AdUnit("u", null, new AdPayload.TemplateSettings(replacements, null),
                Collections.singletonMap("click", List.of("https://t.example/c"))), null));
        VungleAdData rewarded = new VungleAdData(AdFormat.REWARDED);
        rewarded.collectData(new WeakReference<>(video));
        assertTrue(rewarded.isVideo());
        JSONObject data = rewarded.getData();
        assertEquals("https://cdn.example/v.mp4", data.getString("videoUrl"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", data.getString("landingPage"));
        assertEquals("https://t.example/c", data.getJSONArray("trackers").getString(0));

        NativeAd nativeAd = new NativeAd("Title", "Body");
        // The title comes from the NativeAd, the APP_ICON cacheable replacement gives image_link,
        // and the AdUnit's second argument gives landingPage.
        nativeAd.load("n", new AdPayload(new AdPayload.AdUnit("u", "https://land.example", new AdPayload.TemplateSettings(new HashMap<>(),
                Collections.singletonMap("APP_ICON", new AdPayload.CacheableReplacement("https://img.example/i.png"))), null), null));
        VungleAdData nativeData = new VungleAdData(AdFormat.NATIVE);
        nativeData.collectData(new WeakReference<>(nativeAd));
        assertEquals("Title", nativeData.getData().getString("title"));
        assertEquals("https://img.example/i.png", nativeData.getData().getString("image_link"));
        assertEquals("https://land.example", nativeData.getData().getString("landingPage"));
    }

    @Test
    public void yandexNativeStructureWinsOverMraidData() throws Exception {
        config("{\"YANDEX\":{\"banner\":{\"structure\":{\"key\":\"native\",\"md\":2},\"data\":{\"key\":\"mraid\",\"md\":2}}}}");
        YandexConfig config = (YandexConfig) ConfigManager.INSTANCE.getSdkConfig().getAdNetworkConfig(AdSdk.YANDEX, AdFormat.BANNER);
        LoadedYandexView view = new LoadedYandexView(context);
        // Both keys are set, but the native structure has no ads, and the adapter must report
        // MRAID with the mraid markup.
        view.state.put("mraid", "<div>mraid</div>");
        view.state.put("native", "{\"native\":{\"ads\":[]}}");
        YandexBannerAdapter mraid = new YandexBannerAdapter(config);
        mraid.collectData(new WeakReference<>(view));
        assertTrue(mraid.isMraid());
        assertEquals("<div>mraid</div>", mraid.getAdMarkup());

        // With one ad holding title and media assets, the wrapper yields a NATIVE_BANNER_AD
        // tracker. Its data has title, imageW 300 from the image's w, and landing_page from
        // link.url.
        view.state.put("native", "{\"native\":{\"ads\":[{\"assets\":[{\"name\":\"title\",\"value\":\"Hi\"},"
                + "{\"name\":\"media\",\"value\":{\"image\":{\"url\":\"https://img.example/y.png\",\"w\":300,\"h\":250}}}],"
                + "\"link\":{\"url\":\"https://land.example/y\"}}]}}");
        AdTrackerBase structured = ((NetworkAdWrapper) AdValidatorTest.create(AdUnitType.YANDEX_BANNER, AdSdk.ADMOB, view)).nativeTracker;
        JSONObject data = (JSONObject) structured.getDataSource().getData();
        assertEquals(NativeFormat.NATIVE_BANNER_AD, structured.getNativeFormat());
        assertEquals("Hi", data.getString("title"));
        assertEquals(300, data.getInt("imageW"));
        assertEquals("https://land.example/y", data.getString("landing_page"));
    }

    @Test
    public void bidMachineReadsItsAuctionAndVastMarkup() throws Exception {
        BidMachineAd<Object, Object, Object, Object, Object, Object> ad = new BidMachineAd<>();
        ad.setAuctionResult(new AuctionResult("bm-crid", CreativeFormat.Video));
        Holder holder = new Holder(ad);
        holder.values.put("adm", "<?xml version=\"1.0\"?><VAST/>");
        // The VAST string sits under "adm" in a Holder's map, which is held by the response field
        // of an anonymous subclass. That subclass shares the first ad's auction result.
        BidMachineAd<Object, Object, Object, Object, Object, Object> withMarkup = new BidMachineAd<Object, Object, Object, Object, Object, Object>() {
            final Holder response = holder;
        };
        withMarkup.setAuctionResult(ad.getAuctionResult());
        BidMachineAdAdapter adapter = new BidMachineAdAdapter(AdFormat.INTERSTITIAL,
                new BidMachineConfig(new JSONObject("{\"interstitial\":{\"data\":{\"key\":\"adm\",\"md\":3}}}"), "interstitial"));
        adapter.collectData(new WeakReference<>(withMarkup));
        // getAdMarkup returns the auction result's "bm-crid", CreativeFormat.Video maps to
        // AdCreativeType.VIDEO, and the adm string is taken as VAST XML.
        assertEquals("bm-crid", adapter.getAdMarkup());
        assertEquals(AdCreativeType.VIDEO, adapter.getAdType());
        assertTrue(adapter.isVast());
        assertEquals("<?xml version=\"1.0\"?><VAST/>", adapter.getVastXml());
    }

    @Test
    public void maxNativeAdBecomesJsonAndItsDataIsWrappedAtThePath() throws Exception {
        MaxAd ad = new MaxAd();
        ad.nativeAd = new MaxNativeAd();
        ad.nativeAd.title = "Max title";
        ad.nativeAd.icon = new MaxNativeAd.MaxNativeAdImage(Uri.parse("https://img.example/m.png"));
        ad.networkName = "Network";
        ad.size = new com.applovin.sdk.AppLovinSdkUtils.Size(320, 50);
        JSONObject json = (JSONObject) ((NetworkAdWrapper) AdValidatorTest.create(AdUnitType.MAX_NATIVE_AD, AdSdk.MAX, ad)).nativeTracker.getDataSource().getData();
        assertEquals("Max title", json.getString("title"));
        assertEquals("320x50", json.getString("size"));
        assertEquals("https://img.example/m.png", json.get("icon").toString());

        MaxNativeAdJsonConverter converter = new MaxNativeAdJsonConverter();
        // putAtPath moves the contents of a value that has no native key under a new native key,
        // so value.assets becomes value.native.assets. A value that already has native, or a
        // response with no value, comes back unchanged.
        JSONObject wrapped = converter.putAtPath(new JSONObject("{\"ortb_response\":{\"value\":{\"assets\":[]}}}"));
        assertEquals(0, wrapped.getJSONObject("ortb_response").getJSONObject("value").getJSONObject("native").getJSONArray("assets").length());
        JSONObject whole = new JSONObject("{\"ortb_response\":{\"value\":{\"native\":{\"ver\":\"1.2\"}}}}");
        assertEquals(whole.toString(), converter.putAtPath(new JSONObject(whole.toString())).toString());
        String noValue = "{\"ortb_response\":{\"assets\":[]}}";
        assertEquals(noValue, converter.putAtPath(new JSONObject(noValue)).toString());
    }

    @Test
    public void readersStopAtTheConfiguredDepth() {
        // ImpressionData sits two fields down, at deep.kept.kept. A limit of 1 stops one level
        // short and gives null, while 2 reaches it; the string search behaves the same way.
        Holder deep = new Holder(new Holder(new ImpressionData()));
        assertNull(ReflectionFinder.find(ImpressionData.class, deep, 1));
        assertEquals(ImpressionData.class, ReflectionFinder.find(ImpressionData.class, deep, 2).getClass());
        assertNull(ValueExtractor.searchString(new Holder(new Holder("find me")), "find", 1));
        assertEquals("find me", ValueExtractor.searchString(new Holder(new Holder("find me")), "find", 2).getString());
    }
}
