/*
 * Drives the adapters that sit between an ad network and the app's own listener. Each test builds
 * MediationParams around the app listener and creates the adapter. It then takes
 * params.getAdListener() as the listener the network would call, fires network callbacks on it,
 * and checks that the app saw the same events in order and that the expected ad controller was
 * created. Opening or showing an ad sends a load report to a ReportServer, which is checked for
 * the URL of the ad's WebView. setUp initializes AppHarbr before each test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import android.webkit.WebView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class WrappersTest {
    /**
     * JUnit creates a new instance per test, so each test starts with an empty list. It is
     * thread-safe because some callbacks reach the app off the test thread.
     */
    final List<String> app = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration());
    }

    static MediationParams params(AdSdk mediation, Object ad, Object appListener) {
        return new MediationParams(mediation, ad, null, appListener, null, "unit-1");
    }

    @Test
    public void adColonyEventsReachTheAppAndOpeningCreatesTheController() throws Exception {
        AdColonyInterstitialListener appListener = new AdColonyInterstitialListener() {
            public void onRequestFilled(AdColonyInterstitial ad) { app.add("filled"); }
            public void onRequestNotFilled(AdColonyZone zone) { app.add("not filled " + zone.getZoneID()); }
            public void onOpened(AdColonyInterstitial ad) { app.add("opened"); }
            public void onClicked(AdColonyInterstitial ad) { app.add("clicked"); }
            public void onClosed(AdColonyInterstitial ad) { app.add("closed"); }
        };
        MediationParams params = params(AdSdk.ADCOLONY, new AdColonyInterstitialWrapper(), appListener);
        AdColonyInterstitialAdapter wrapper = new AdColonyInterstitialAdapter(params);
        AdColonyInterstitialListener network = (AdColonyInterstitialListener) params.getAdListener();
        // Building the adapter put its own listener into params in place of the app's, so network
        // events pass through the adapter first.
        assertSame(wrapper.listener, network);

        WebView webView = TrackersTest.webView("https://ads.example/colony");
        // The anonymous subclass adds a view field holding the WebView, whose URL the load report
        // is expected to carry.
        AdColonyInterstitial ad = new AdColonyInterstitial("zone-1") {
            final WebView view = webView;
        };
        network.onRequestFilled(ad);
        try (ReportServer server = new ReportServer()) {
            ReportSender.baseUrl = server.baseUrl();
            // Opening is what creates the InterstitialAdController and triggers the /v1/load
            // report checked below.
            network.onOpened(ad);
            assertTrue(wrapper.adController instanceof InterstitialAdController);
            FullscreenAdTrackerTest.pumpUntil(() -> !server.requests("/v1/load").isEmpty());
            assertEquals("https://ads.example/colony", new JSONObject(server.requests("/v1/load").get(0).body).getString("url"));
        }
        network.onClicked(ad);
        network.onClosed(ad);
        network.onRequestNotFilled(new AdColonyZone("zone-2"));
        // Every event reached the app in the order fired, including the not-filled event sent
        // after closing.
        assertEquals(List.of("filled", "opened", "clicked", "closed", "not filled zone-2"), app);
    }

    @Test
    public void adMobRewardedEventsReachTheAppAndLoadingCreatesTheNetworksController() throws Exception {
        FullScreenContentCallback appContent = new FullScreenContentCallback() {
            public void onAdShowedFullScreenContent() { app.add("shown"); }
            public void onAdClicked() { app.add("clicked"); }
            public void onAdDismissedFullScreenContent() { app.add("dismissed"); }
        };
        RewardedAdLoadCallback appLoad = new RewardedAdLoadCallback() {
            public void onAdLoaded(RewardedAd rewardedAd) {
                app.add("loaded");
                rewardedAd.setFullScreenContentCallback(appContent);
            }

            public void onAdFailedToLoad(LoadAdError error) { app.add("failed " + error.getCode()); }
        };
        // For AppLovin rewarded ads, the tracking entry finds the key ad_id in the bid JSON and
        // takes clcode from it, giving the creative id "cl-dune-88".
        ConfigManager.INSTANCE.load(new JSONObject("{\"APPLOVIN\":{\"rewarded\":{\"tracking\":{\"keys\":[\"ad_id\"],\"value\":\"clcode\",\"md\":2},\"webview\":{\"jsonMD\":2}}}}"));
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        MediationParams params = params(AdSdk.ADMOB, holder, appLoad);
        AdMobRewardedWrapper wrapper = (AdMobRewardedWrapper) RewardedAdFactory.createRewardedAd(params);
        RewardedAdLoadCallback network = (RewardedAdLoadCallback) params.getAdListener();

        network.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        // The response info names the AppLovin mediation adapter, which leads the wrapper to pick
        // a RewardedAppLovinAd controller. The anonymous subclass adds a response.bid field
        // holding the JSON read for tracking.
        RewardedAd rewardedAd = new RewardedAd("unit-1", new ResponseInfo(Collections.singletonList(
                new AdapterResponseInfo("com.google.ads.mediation.applovin.AppLovinMediationAdapter", null)), "AppLovinMediationAdapter")) {
            final Object response = new Object() {
                final String bid = "{\"ad_id\":\"al-9200\",\"clcode\":\"cl-dune-88\"}";
            };
        };
        network.onAdLoaded(rewardedAd);
        // The app's loaded callback arrives asynchronously, so the test pumps until it appears
        // before checking the holder and controller.
        FullscreenAdTrackerTest.pumpUntil(() -> app.contains("loaded"));
        assertSame(rewardedAd, holder.getAdMobRewardedAd());
        assertTrue(wrapper.adController instanceof RewardedAppLovinAd);
        assertEquals("cl-dune-88", wrapper.adController.activityTracker.getCreativeId());

        // An AppLovin full-screen activity showing a WebView is set up, so the load report can
        // carry that WebView's URL when the ad is shown.
        Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get().setContentView(TrackersTest.webView("https://applovin.mine/r1"));
        FullScreenContentCallback content = rewardedAd.getFullScreenContentCallback();
        try (ReportServer server = new ReportServer()) {
            ReportSender.baseUrl = server.baseUrl();
            content.onAdShowedFullScreenContent();
            TrackersTest.assertLoadReport(server, "https://applovin.mine/r1", "cl-dune-88");
        }
        content.onAdClicked();
        content.onAdDismissedFullScreenContent();
        // The holder's ad is cleared asynchronously after dismissal, so the test waits for both
        // conditions together.
        FullscreenAdTrackerTest.pumpUntil(() -> app.contains("dismissed") && holder.getAdMobRewardedAd() == null);
        assertEquals(List.of("failed 3", "loaded", "shown", "clicked", "dismissed"), app);
        assertNull(holder.getAdMobRewardedAd());
    }

    @Test
    public void facebookBannerEventsReachTheAppAndLoadingCreatesTheController() {
        AdListener appListener = new AdListener() {
            public void onError(Ad ad, AdError adError) { app.add("error " + adError.getErrorCode()); }
            public void onAdLoaded(Ad ad) { app.add("loaded " + ad.getPlacementId()); }
            public void onAdClicked(Ad ad) { app.add("clicked"); }
            public void onLoggingImpression(Ad ad) { app.add("impression"); }
        };
        AdView adView = new AdView(RuntimeEnvironment.getApplication(), "placement-1");
        MediationParams params = params(AdSdk.FACEBOOK, adView, appListener);
        FacebookBannerAd wrapper = new FacebookBannerAd(params);
        AdListener network = (AdListener) params.getAdListener();
        network.onAdLoaded(adView);
        // A loaded Facebook banner gets a BannerMraidAdapter as its controller.
        assertTrue(wrapper.adController instanceof BannerMraidAdapter);
        network.onLoggingImpression(adView);
        network.onAdClicked(adView);
        network.onError(adView, new AdError(1001, "no fill"));
        // The placement id given to the AdView reaches the app's loaded event, and the error code
        // is passed through unchanged.
        assertEquals(List.of("loaded placement-1", "impression", "clicked", "error 1001"), app);
    }
}
