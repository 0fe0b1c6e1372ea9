/*
 * Tests ReporterHolder, which sends a load report to /v1/load when an ad page loads and one
 * /v1/impression report per block rule, filling each impression from scripts it evaluates in the
 * ad's WebView. Robolectric's WebView records the last script and its callback, and pump answers
 * each new callback as the page would, choosing the tag answer or the HTML answer by whether the
 * script mentions getTag. Tracker supplies fixed ad details, and its stop count shows when
 * tracking ends; FullscreenAdTrackerTest reuses it. The remaining tests cover holding reports for
 * a remote setting, sharing one tag fetch among waiting tasks, the URL fallback and a block-listed
 * GAM creative.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReporterHolderTest {
    /**
     * Returns fixed details; mediation and creativeId can be changed per test, and stops counts
     * stopTracking calls.
     */
    static class Tracker implements ActivityTracker {
        AdSdk mediation = AdSdk.ADMOB;
        String creativeId = "cr-1";
        int stops;

        public AdSdk getAdSdk() { return AdSdk.ADMOB; }
        public AdSdk getMediationSdk() { return mediation; }
        public String getMediationInfo() { return "waterfall"; }
        public FormatDetails getFormatDetails() { return new FormatDetails(AdFormat.INTERSTITIAL); }
        public String getCreativeId() { return creativeId; }
        public String getTag() { return ""; }
        /**
         * This text becomes the load report's ad_content.
         */
        public String getAdContent(WebView webView) { return "content"; }
        public View getAdView() { return null; }
        public boolean isExcluded(AdEventData adEventData) { return false; }
        public boolean supportsSampling() { return true; }
        public void stopTracking() { stops++; }
        public void onActivityDisplayed(android.app.Activity activity) { }
    }

    ReportServer server;
    WebView webView;
    WeakReference<WebView> webViewRef;
    Tracker tracker = new Tracker();
    /**
     * The last callback already answered, so pump answers each script once even though the shadow
     * keeps returning it.
     */
    ValueCallback<String> answered;

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        ReportSender.baseUrl = server.baseUrl();
        // Resets the executor singleton and the remote settings, so a setting such as duc from one
        // test does not carry over.
        TaskExecutor.instance = null;
        RemoteConfig.INSTANCE.update(new JSONObject());
        SdkCore.INSTANCE.setBlockList(null);
        webView = new WebView(RuntimeEnvironment.getApplication());
        // The strong webView field keeps this weak reference from being cleared during a test.
        webViewRef = new WeakReference<>(webView);
    }

    @After
    public void tearDown() {
        server.close();
    }

    ReporterHolder holder() {
        ReporterHolder holder = new ReporterHolder(AdFormat.INTERSTITIAL, new Object(), new EventBus(null), false, false, false);
        holder.initialize("unit-1", tracker, NativeFormat.NATIVE_AD, null);
        return holder;
    }

    /** Runs the main thread and answers the page's scripts as the ad's page would, until the latch opens. */
    void pump(CountDownLatch latch, String tagResult, String htmlResult) throws InterruptedException {
        // At most 500 rounds with a wait of up to 10 ms each, roughly five seconds, before the
        // final assertion fails.
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && callback != answered) {
                answered = callback;
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                // evaluateJavascript hands back JSON-encoded values, so the HTML answer used below
                // is a JSON string whose content is itself JSON.
                callback.onReceiveValue(script.contains("getTag") ? tagResult : htmlResult);
            }
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    @Test
    public void sendsLoadReportThenOneImpressionPerBlockRule() throws Exception {
        ReporterHolder holder = holder();
        CountDownLatch stopped = new CountDownLatch(1);
        holder.setStateListener(stopped::countDown);
        holder.onPageLoaded(webViewRef, "https://ads.example/creative", false);
        JSONObject load = new JSONObject(server.awaitRequests("/v1/load", 1).get(0).body);
        assertEquals("unit-1", load.getString("ad_unit"));
        assertEquals("content", load.getString("ad_content"));

        CountDownLatch done = new CountDownLatch(1);
        // Two rules give two impression reports sharing the load report's uuid, but tracking stops
        // only once.
        holder.sendImpressions(webViewRef, Arrays.asList(new BlockRule("r1"), new BlockRule("r2")), new AdTask(done::countDown));
        pump(done, "{\"tag\":\"t1\",\"ltag\":\"lt\"}", "\"{\\\"html\\\":\\\"<div>ad</div>\\\"}\"");

        List<ReportServer.Received> impressions = server.awaitRequests("/v1/impression", 2);
        assertEquals(2, impressions.size());
        JSONObject first = new JSONObject(impressions.get(0).body);
        JSONObject second = new JSONObject(impressions.get(1).body);
        assertEquals(Set.of("r1", "r2"), Set.of(first.getString("block_rule"), second.getString("block_rule")));
        assertEquals(load.getString("uuid"), first.getString("uuid"));
        assertEquals(first.getString("uuid"), second.getString("uuid"));
        assertEquals("t1", first.getString("tag"));
        assertEquals("lt", first.getString("ltag"));
        assertEquals("<div>ad</div>", first.getString("html"));
        // The URL is the one given to onPageLoaded.
        assertEquals("https://ads.example/creative", first.getString("url"));
        assertTrue(first.getBoolean("shown"));
        assertEquals(0, stopped.getCount());
        assertEquals(1, tracker.stops);
    }

    @Test
    public void reportsAreHeldUntilTheUserConsumedEventAndASignal() throws Exception {
        // Turns on the duc setting, under which the load report waits in pendingImpressions.
        RemoteConfig.INSTANCE.update(new JSONObject("{\"settings\":{\"duc\":true}}"));
        ReporterHolder holder = holder();
        holder.onPageLoaded(webViewRef, "https://ads.example/creative", false);
        FullscreenAdTrackerTest.pumpUntil(() -> !holder.pendingImpressions.isEmpty());
        SdkCore.INSTANCE.getEventRegistry().triggerEvent(AdEvent.ON_USER_CONSUMED, null);
        // The user-consumed event alone is not enough: after 200 ms nothing has been sent.
        Thread.sleep(200);
        assertTrue(server.requests("/v1/load").isEmpty());

        // The signal releases the report, and its data replaces the tracker's waterfall as
        // mediation_info.
        holder.onSignal(new SignalData<>("bidder=x"));
        JSONObject load = new JSONObject(server.awaitRequests("/v1/load", 1).get(0).body);
        assertEquals("bidder=x", load.getString("mediation_info"));
        holder.releaseResources();
    }

    @Test
    public void oneTagFetchRunsAtATimeAndReleasesEveryWaitingTask() throws Exception {
        ReporterHolder holder = holder();
        CountDownLatch both = new CountDownLatch(2);
        holder.fetchTag(webViewRef, new AdTask(both::countDown));
        shadowOf(Looper.getMainLooper()).idle();
        ValueCallback<String> first = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        // A second fetch while the first is unanswered evaluates no new script, so the same
        // callback is still the last one.
        holder.fetchTag(webViewRef, new AdTask(both::countDown));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, shadowOf(webView).getLastEvaluatedJavascriptCallback());
        // One answer releases both tasks, and a JSON null ltag is stored as null.
        pump(both, "{\"tag\":\"t2\",\"ltag\":null}", "");
        assertEquals("t2", holder.impression.getTag());
        assertNull(holder.impression.getLTag());
    }

    @Test
    public void urlFallsBackToTheWebViewWhenThePageGivesNullAndAReleasedHolderStillRunsItsTask() throws Exception {
        ReporterHolder holder = holder();
        webView.loadUrl("https://ads.example/landing");
        CountDownLatch fetched = new CountDownLatch(1);
        holder.fetchUrl(webViewRef, new AdTask(fetched::countDown));
        // The page answers the URL script with null, so the WebView's loaded URL is used instead.
        pump(fetched, "", "null");
        assertEquals("https://ads.example/landing", holder.impression.getUrl());

        holder.releaseResources();
        CountDownLatch released = new CountDownLatch(1);
        // After release the task still runs within two seconds, without any pumping.
        holder.fetchUrl(webViewRef, new AdTask(released::countDown));
        assertTrue(released.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void blockListedGamCreativeIsNotReported() throws Exception {
        tracker.mediation = AdSdk.GAM;
        // With GAM as the mediation SDK and cr-1 in the block list, the tracker's creative is
        // skipped.
        SdkCore.INSTANCE.setBlockList(new BlockList(Collections.singleton("cr-1")));
        ReporterHolder holder = holder();
        holder.onPageLoaded(webViewRef, "https://ads.example/creative", false);
        CountDownLatch done = new CountDownLatch(1);
        holder.sendImpressions(webViewRef, Collections.singletonList(new BlockRule("r1")), new AdTask(done::countDown));
        Thread.sleep(300);
        // Neither the load report nor the impression is sent, and the task is never run.
        assertTrue(server.received.isEmpty());
        assertEquals(1, done.getCount());
    }
}
