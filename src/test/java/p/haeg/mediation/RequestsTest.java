/*
 * Tests two request paths. In the first, SdkScriptLoader fetches the SDK script from a local
 * ReportServer and reports success or an HTTP failure through one LoadCallback. In the second,
 * AdConfig enriches ad event data for several callers who wait on one shared read. The first test
 * counts both loads on a single latch and checks the remaining count after each load. The second
 * holds the content supplier until both prepare calls are queued, so both callers wait on the same
 * read.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.AdSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import p.haeg.mediation.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    @Test
    public void scriptLoaderFetchesTheScriptAndReportsAFailingStatus() throws Exception {
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration());
        try (ReportServer server = new ReportServer()) {
            // baseUrl is a static field, so it stays pointed at this server after the test ends.
            // Tests that send reports set it again themselves.
            ReportSender.baseUrl = server.baseUrl();
            server.script = "window.getTag = function() { return {}; };";
            List<String> results = new CopyOnWriteArrayList<>();
            // One latch of two covers both loads: it must read 1 after the successful fetch and 0
            // after the failing one.
            CountDownLatch done = new CountDownLatch(2);
            // The callback can be invoked off the test thread, so results is a thread-safe list.
            LoadCallback<Object> callback = (status, message, data) -> {
                results.add(status + " " + message);
                done.countDown();
            };
            ReportSender.getInstance().send(new SdkScriptLoader(null, Object.class, callback));
            waitFor(done, 1);
            // The success message carries the fetched script body, so this compares against the
            // exact text served.
            assertEquals("SUCCESS " + server.script, results.get(0));
            assertEquals("GET", server.requests("/sdk/v1/sdk.min.js").get(0).method);

            // From here the same path answers 503, and clearing ShadowLog drops the log output of
            // the first load.
            server.failWith("/sdk/v1/sdk.min.js", 503);
            ShadowLog.clear();
            ReportSender.getInstance().send(new SdkScriptLoader(null, Object.class, callback));
            waitFor(done, 0);
            // The failure message starts with a newline before the error code. The actual result
            // is passed as the assertion message so a mismatch prints it.
            assertTrue(results.get(1), results.get(1).startsWith("FAILURE \nError Code: 503"));
            assertTrue(LocalStorageTest.reported(AdErrorType.CONFIG_FAILED));
        }
    }

    /**
     * Polls every 10 ms for up to 300 rounds, about 3 seconds, until the count is at most
     * remaining, then asserts it equals remaining exactly. If more callbacks than expected arrive,
     * the count drops below remaining and the assertion fails.
     */
    static void waitFor(CountDownLatch latch, long remaining) throws InterruptedException {
        for (int i = 0; i < 300 && latch.getCount() > remaining; i++) {
            Thread.sleep(10);
        }
        assertEquals(remaining, latch.getCount());
    }

    @Test
    public void enrichmentRunsOnceForEveryWaitingCaller() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        CountDownLatch bothAsked = new CountDownLatch(1);
        // The supplier counts its reads and blocks on bothAsked for up to 2 seconds, so the second
        // prepare call arrives while the first read is still running.
        AdConfig config = new AdConfig(() -> {
            reads.incrementAndGet();
            try {
                bothAsked.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "ad content";
        });
        List<String> enriched = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        AdEventData first = new AdEventData("unit", AdSdk.ADMOB);
        AdEventData second = new AdEventData("unit", AdSdk.ADMOB);
        config.prepare(first, data -> { enriched.add(data.getAdContent()); done.countDown(); });
        config.prepare(second, data -> { enriched.add(data.getAdContent()); done.countDown(); });
        bothAsked.countDown();
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertEquals(List.of("ad content", "ad content"), enriched);
        // A single read served both callers, even though the two AdEventData objects are distinct.
        assertEquals(1, reads.get());
        // The enrichment also writes the content into the event data object itself, not only into
        // the value passed to the callback.
        assertEquals("ad content", first.getAdContent());

        // This parser's enrichment has no data to give, per the message below. A caller that
        // arrives after that enrichment has finished must still be called back.
        NativeAdEventParser noContent = new NativeAdEventParser();
        CountDownLatch firstDone = new CountDownLatch(1);
        CountDownLatch laterDone = new CountDownLatch(1);
        noContent.prepare(first, data -> firstDone.countDown());
        assertTrue(firstDone.await(2, TimeUnit.SECONDS));
        noContent.prepare(second, data -> laterDone.countDown());
        assertTrue("a caller after an enrichment with no data is answered", laterDone.await(2, TimeUnit.SECONDS));
    }
}
