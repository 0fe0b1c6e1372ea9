/*
 * Checks, under Robolectric, that a DelegatingWebChromeClient hands WebChromeClient callbacks to a
 * wrapped app client and received titles to a separate consumer. It also checks that a call the
 * app client makes back into it while a callback is being forwarded is ignored, and that after
 * clearDelegates it forwards nothing and answers with WebChromeClient's own defaults.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DelegatingWebChromeClientTest {
    @Test
    public void forwardsEventsAndTitlesAndStopsReentry() {
        List<String> seen = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // A one-slot array lets the anonymous client below reach the delegating client, which is
        // only built after it.
        DelegatingWebChromeClient[] client = new DelegatingWebChromeClient[1];
        WebChromeClient app = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                seen.add("progress " + newProgress);
                // Calls back into the delegating client from inside its own forwarded call; the
                // expected seen list holds no "progress 51", so this nested call must not reach
                // the app again.
                client[0].onProgressChanged(view, newProgress + 1);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                seen.add("title " + title);
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                return true;
            }
        };
        client[0] = new DelegatingWebChromeClient(app, titles::add);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        client[0].onProgressChanged(webView, 50);
        client[0].onReceivedTitle(webView, "Ad page");
        assertEquals(List.of("progress 50", "title Ad page"), seen);
        assertEquals(List.of("Ad page"), titles);
        // The app's false comes back here, not WebChromeClient's default of true.
        assertEquals(false, client[0].onJsTimeout());
        assertTrue(client[0].onShowFileChooser(webView, null, null));

        client[0].clearDelegates();
        client[0].onReceivedTitle(webView, "later");
        // With the delegates cleared, the platform default of true is returned, and the title
        // consumer no longer receives "later".
        assertTrue(client[0].onJsTimeout());
        assertEquals(1, titles.size());
    }
}
