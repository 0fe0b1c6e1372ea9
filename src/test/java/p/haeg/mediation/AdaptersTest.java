/*
 * Drives network adapters for fullscreen, banner and native ads under Robolectric, and checks the
 * events they post and the reports they send. setUp starts a local ReportServer, points
 * ReportSender at it, initializes the SDK, and loads per-network config that names TextureView as
 * a player view and sets poller values. Each test builds either an adapter from params that carry
 * the shared eventBus, or a wrapper whose own bus is passed to listen. It then shows an activity
 * holding a WebView and a TextureView and calls the adapter's callbacks. Events are recorded as
 * strings, and the tests call FullscreenAdTrackerTest.pumpUntil until the expected entries or a
 * reporterHolder appear.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.vungle.ads.NativeAd;
import com.vungle.ads.internal.model.AdPayload;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * A thread-safe list, so handlers can append while a test reads or clears it.
     */
    final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Adapters built through params() post to this bus. Wrappers built through
     * AdValidatorTest.create carry their own bus, which the tests also pass to listen.
     */
    final EventBus eventBus = new EventBus(RuntimeEnvironment.getApplication());
    final AHSdkConfiguration configuration = new AHSdkConfiguration();
    ReportServer server;
    WebView webView;
    TextureView player;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        // Set before any adapter exists, so reports go to the local server and the /v1/load
        // requests can be counted.
        ReportSender.baseUrl = server.baseUrl();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), configuration);
        // Both player types list android.view.TextureView under pvk. That is the view class show()
        // adds, and tests using this block expect ON_AD_PLAYER_DATA_READY:TextureView.
        String player = "{\"player\":{\"json\":{\"pvk\":[\"android.view.TextureView\"]},\"vast\":{\"pvk\":[\"android.view.TextureView\"]}}}";
        // ConfigParsingTest reads ex_obj into the exoplayer details and ex_dpc into the poller's
        // interval, duration and repeatCount. This block is used only for GAM rewarded and ADMOB
        // interstitial, the two ads in the Google polling test.
        String poll = "{\"ex_obj\":{\"md\":1},\"ex_dpc\":{\"interval\":20,\"duration\":2000,\"repeatCount\":50}}";
        // Keys run network, then format, then section. CHARTBOOST rewarded sets only md 2 on its
        // activity and webview sections.
        ConfigManager.INSTANCE.load(new JSONObject("{\"APPLOVIN\":{\"rewarded\":" + player + "},"
                + "\"FYBER\":{\"rewarded\":" + player + ",\"interstitial\":" + player + "},"
                + "\"CHARTBOOST\":{\"rewarded\":{\"activity\":{\"md\":2},\"webview\":{\"md\":2}}},"
                + "\"GAM\":{\"rewarded\":" + poll + "},\"ADMOB\":{\"interstitial\":" + poll + "}}"));
        listen(eventBus);
    }

    /**
     * Registers one handler per AdEvent. Each appends "EVENT" for a null payload or
     * "EVENT:SimpleName" otherwise, so a TextureView payload gives
     * "ON_AD_PLAYER_DATA_READY:TextureView". An anonymous class has an empty simple name, which
     * leaves a bare trailing colon, as in "ON_AD_DISPLAYED:".
     */
    void listen(EventBus bus) {
        for (AdEvent event : AdEvent.values()) {
            bus.register(new EventData<Object>(event, data -> {
                events.add(event + (data == null ? "" : ":" + data.getClass().getSimpleName()));
                // The handler is a Kotlin function returning Unit, so Java code must return
                // Unit.INSTANCE.
                return Unit.INSTANCE;
            }));
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Shows the activity with a WebView and a player in it, as a network shows its ad. */
    <T extends Activity> T show(Class<T> type) {
        // The content is set after create but before start and resume, so the WebView and
        // TextureView are already in the layout when the activity becomes resumed. Each call
        // replaces the webView and player fields, which later steps read.
        ActivityController<T> controller = Robolectric.buildActivity(type).create();
        T activity = controller.get();
        FrameLayout content = new FrameLayout(activity);
        webView = new WebView(activity);
        player = new TextureView(activity);
        content.addView(webView);
        content.addView(player);
        activity.setContentView(content);
        controller.start().resume();
        return activity;
    }

    /** The params a mediation wrapper hands an adapter. */
    AdNetworkParams params(AdSdk mediation, AdFormat format, Object ad) {
        // The ad object fills both the spec's ad and the adapter's ad, the unit id is always
        // "unit-1", and the first slot is null.
        AdSpec spec = new AdSpec(mediation, ad, format, "unit-1");
        return new AdNetworkParams(null, spec, ad, eventBus);
    }

    void assertShownWithPlayerAndWebView(AdNetworkAdapter adapter) throws Exception {
        // Waits for both the holder and the player event, because both can land after the
        // callbacks return.
        FullscreenAdTrackerTest.pumpUntil(() -> adapter.reporterHolder != null && events.contains("ON_AD_PLAYER_DATA_READY:TextureView"));
        assertTrue(events.toString(), events.contains("ON_AD_DISPLAYED:Object"));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("ON_AD_ACTIVITY_DISPLAYED:")));
        assertTrue(events.toString(), events.contains("ON_AD_PLAYER_DATA_READY:TextureView"));
        assertNotNull("WebView handed to the reporter", adapter.reporterHolder);
        // Exactly one request to /v1/load must reach the server for one shown ad.
        assertEquals(1, server.awaitRequests("/v1/load", 1).size());
    }

    @Test
    public void appLovinRewardedShownInItsActivity() throws Exception {
        Object ad = new Object();
        AdNetworkParams params = params(AdSdk.MAX, AdFormat.REWARDED, ad);
        // The adapter is built before its activity is shown, and its callbacks run only once
        // AppLovinFullscreenActivity is resumed.
        RewardedAppLovinAd adapter = new RewardedAppLovinAd(params);
        show(AppLovinFullscreenActivity.class);
        adapter.onAdLoaded(ad);
        adapter.onAdDisplayed(ad);
        assertShownWithPlayerAndWebView(adapter);
    }

    @Test
    public void fyberFullscreenAdsShownInTheirActivity() throws Exception {
        // These edits go to the same configuration object that setUp passed to
        // AppHarbr.initialize. With limitDuration 1, the test can wait for
        // ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, whose payload is a Long.
        configuration.adFormats = List.of(AdFormat.INTERSTITIAL);
        configuration.limitDuration = 1;
        AdSettingsProvider.INSTANCE.setSettings(new AdSettings());
        // None of the interstitial's callbacks are called; showing InneractiveFullscreenAdActivity
        // is all the asserts below rely on.
        NetworkAdWrapper interstitial = (NetworkAdWrapper) AdValidatorTest.create(AdUnitType.FYBER_INTERSTITIAL, AdSdk.ADMOB, new Object());
        listen(interstitial.eventBus);
        show(InneractiveFullscreenAdActivity.class);
        assertShownWithPlayerAndWebView(interstitial.adController);
        FullscreenAdTrackerTest.pumpUntil(() -> events.contains("ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION:Long"));
        assertTrue(events.toString(), events.contains("ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION:Long"));

        events.clear();
        // The rewarded ad holds, in a field, the WebView from the activity still shown above; no
        // new activity is shown for it.
        Object rewardedAd = new Object() {
            final WebView view = webView;
        };
        FyberRewardedAd rewarded = new FyberRewardedAd(params(AdSdk.ADMOB, AdFormat.REWARDED, rewardedAd));
        rewarded.onAdLoaded(rewardedAd);
        rewarded.onAdDisplayed(new Object());
        FullscreenAdTrackerTest.pumpUntil(() -> rewarded.reporterHolder != null);
        assertTrue(events.toString(), events.contains("ON_AD_PLAYER_DATA_READY:TextureView"));
        assertNotNull(rewarded.reporterHolder);
    }

    /**
     * Its simple name appears in the expected ON_AD_ACTIVITY_DISPLAYED entry. Its exoPlayer field
     * holds an anonymous SurfaceTextureListener whose methods do nothing.
     */
    public static class PlayerAdActivity extends AdActivity {
        final TextureView.SurfaceTextureListener exoPlayer = new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) { }
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { return true; }
            public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
        };
    }

    @Test
    public void googleFullscreenAdsShownPollForTheirActivityAndPlayer() throws Exception {
        RewardedAd rewarded = new RewardedAd("unit-1", null);
        rewarded.setFullScreenContentCallback(app);
        // The callback is passed as a getter, so it is read after create and returns whatever
        // callback the ad holds at that point. For the ADMOB case it is read from the inner
        // InterstitialAd, not from the AHAdMobInterstitialAd handle.
        assertShownPolls(AdUnitType.GAM_REWARDED_AD, AdSdk.GAM, rewarded, rewarded::getFullScreenContentCallback, "RewardedAd");
        InterstitialAd interstitial = new InterstitialAd("unit-2");
        interstitial.setFullScreenContentCallback(app);
        AHAdMobInterstitialAd handle = new AHAdMobInterstitialAd();
        handle.setInterstitialAd(interstitial);
        assertShownPolls(AdUnitType.ADMOB_INTERSTITIAL, AdSdk.ADMOB, handle, interstitial::getFullScreenContentCallback, "AHAdMobInterstitialAd");
    }

    /**
     * Field initializers run before any test method, so app is ready even though it is declared
     * below the test that uses it.
     */
    final List<String> appCalls = new java.util.concurrent.CopyOnWriteArrayList<>();
    final FullScreenContentCallback app = new FullScreenContentCallback() {
        public void onAdShowedFullScreenContent() { appCalls.add("shown"); }
    };

    void assertShownPolls(AdUnitType type, AdSdk sdk, Object ad, java.util.function.Supplier<FullScreenContentCallback> callback, String adClass) throws Exception {
        events.clear();
        appCalls.clear();
        NetworkAdWrapper wrapper = (NetworkAdWrapper) AdValidatorTest.create(type, sdk, ad);
        listen(wrapper.eventBus);
        // With no current activity, the show callback fires first and the activity appears only
        // afterwards, so the activity and player must be picked up after the callback.
        ActivityProvider.currentActivity = new WeakReference<>(null);
        callback.get().onAdShowedFullScreenContent();
        show(PlayerAdActivity.class);
        FullscreenAdTrackerTest.pumpUntil(() -> events.contains("ON_AD_PLAYER_DATA_READY:"));
        // Calling the ad's current callback must reach the app's callback exactly once.
        assertEquals(List.of("shown"), appCalls);
        // ON_AD_DISPLAYED carries the ad object given to create, named by adClass. The player
        // payload has an empty simple name.
        assertTrue(events.toString(), events.containsAll(List.of("ON_AD_DISPLAYED:" + adClass, "ON_AD_ACTIVITY_DISPLAYED:PlayerAdActivity", "ON_AD_PLAYER_DATA_READY:")));
    }

    @Test
    public void fyberRewardedOutsideItsActivitySendsDisplayedAlone() throws Exception {
        FyberRewardedAd rewarded = new FyberRewardedAd(params(AdSdk.ADMOB, AdFormat.REWARDED, new Object()));
        show(Activity.class);
        rewarded.onAdDisplayed(new Object());
        // pumpFor(100) lets late events in; the list must then hold ON_AD_DISPLAYED and nothing
        // else.
        FullscreenAdTrackerTest.pumpFor(100);
        assertEquals(List.of("ON_AD_DISPLAYED:Object"), events);
    }

    @Test
    public void chartboostFindsItsImpressionActivityInTheAd() throws Exception {
        // The ad reaches the activity through its impression field, and only onAdDisplayed is
        // called.
        CBImpressionActivity activity = show(CBImpressionActivity.class);
        Object ad = new Object() {
            final Object impression = activity;
        };
        ChartboostRewardedAd adapter = new ChartboostRewardedAd(params(AdSdk.CHARTBOOST, AdFormat.REWARDED, ad));
        adapter.onAdDisplayed(ad);
        FullscreenAdTrackerTest.pumpUntil(() -> adapter.reporterHolder != null);
        assertTrue(events.toString(), events.contains("ON_AD_ACTIVITY_DISPLAYED:CBImpressionActivity"));
        assertTrue(events.toString(), events.contains("ON_AD_PLAYER_DATA_READY:"));
        assertNotNull(adapter.reporterHolder);

        List<AdFormat> validated = new java.util.concurrent.CopyOnWriteArrayList<>();
        AHListener app = new AHListener() {
            public void onAdBlocked(Object ad, AdFormat adFormat, AdSdk adSdk, String adUnitId, Set<AdBlockReason> reasons) {
            }

            public void validate(Object view, AdFormat adFormat, AdSdk adSdk, String adUnitId, DirectMediationAdNotVerifyReason reason, String placement, String trackingInfo) {
                validated.add(adFormat);
            }
        };
        Object noWebView = new Object();
        // This constructor also takes the app listener. For an ad holding no WebView, onAdLoaded
        // must lead to validate being called with REWARDED.
        new ChartboostRewardedAd(new AdNetworkParams(null, new AdSpec(AdSdk.CHARTBOOST, noWebView, AdFormat.REWARDED, "unit-1"), noWebView, eventBus, app)).onAdLoaded(noWebView);
        FullscreenAdTrackerTest.pumpUntil(() -> !validated.isEmpty());
        assertEquals(List.of(AdFormat.REWARDED), validated);
    }

    @Test
    public void pangleBannerAndBidderAdsHandTheirWebViewOn() throws Exception {
        show(Activity.class);
        // The WebView sits inside a FrameLayout built on the application context, and the
        // PAGBannerAd subclass also keeps it in a field.
        FrameLayout bannerView = new FrameLayout(RuntimeEnvironment.getApplication());
        WebView bannerWebView = new WebView(RuntimeEnvironment.getApplication());
        bannerView.addView(bannerWebView);
        PAGBannerAd banner = new PAGBannerAd(bannerView) {
            final WebView view = bannerWebView;
        };
        PangleBannerAdapter pangle = new PangleBannerAdapter(params(AdSdk.ADMOB, AdFormat.BANNER, banner));
        pangle.onAdLoaded(banner);
        pangle.onAdDisplayed(banner);
        FullscreenAdTrackerTest.pumpUntil(() -> pangle.reporterHolder != null);
        assertNotNull(pangle.reporterHolder);
        assertTrue(events.toString(), events.contains("ON_AD_DISPLAYED:"));

        // The bidder gets the FrameLayout itself as its ad. The uuid given to its constructor must
        // come back as the tag of the reporter's impression.
        BidderUuidAdapter bidder = new BidderUuidAdapter(params(AdSdk.MAX, AdFormat.BANNER, bannerView), "bidder-1");
        // The tracker is set on the adapter directly, before onAdLoaded.
        bidder.activityTracker = new NativeAdRequest(bidder.getAdSpec(), null, AdFormat.BANNER, null);
        bidder.onAdLoaded(bannerView);
        FullscreenAdTrackerTest.pumpUntil(() -> bidder.reporterHolder != null);
        assertEquals("bidder-1", bidder.reporterHolder.impression.getTag());
    }

    @Test
    public void nativeAdaptersResolveTheNetworkAdAndItsFormat() throws Exception {
        // A video media type gives NATIVE_VAST, with a JSON data source that carries the title.
        PAGNativeAd video = new PAGNativeAd(new PAGNativeAdData("Clip", "d", PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeVideo));
        AdTrackerBase videoTracker = new PangleNativeAdapter(params(AdSdk.PANGLE, AdFormat.NATIVE, video)).createNativeAd().getAdapter();
        assertEquals(NativeFormat.NATIVE_VAST, videoTracker.getNativeFormat());
        assertEquals("Clip", ((JSONObject) videoTracker.getDataSource().getData()).getString("title"));

        PAGNativeAd image = new PAGNativeAd(new PAGNativeAdData("Still", "d", PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage));
        // Under AdSdk.MAX the PAGNativeAd sits in the mediated object's network field; an image
        // type gives NATIVE_AD.
        Object mediated = new Object() {
            final Object network = image;
        };
        PangleNativeAdapter pangle = new PangleNativeAdapter(params(AdSdk.MAX, AdFormat.NATIVE, mediated));
        assertEquals(NativeFormat.NATIVE_AD, pangle.createNativeAd().getAdapter().getNativeFormat());

        NativeAd vungleAd = new NativeAd("Title", "Body");
        // The id passed to load is what getCreativeId returns after the tracker sees the adapter's
        // ad object.
        vungleAd.load("v-native", new AdPayload(new AdPayload.AdUnit("u", null, null, null), null));
        VungleNativeAdAdapter vungle = new VungleNativeAdAdapter(params(AdSdk.ADMOB, AdFormat.NATIVE, new Object() {
            final Object network = vungleAd;
        }));
        AdTrackerBase tracker = vungle.createNativeAd().getAdapter();
        tracker.onAdLoaded(vungle.getAdObject());
        assertEquals("v-native", tracker.getCreativeId());
        assertEquals(NativeFormat.NATIVE_AD, tracker.getNativeFormat());
    }
}
