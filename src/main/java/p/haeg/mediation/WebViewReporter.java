/*
 * Calls an ad's tracker makes on its WebView reporter: page, tag and signal events come in,
 * impressions or a timeout go out, then resets and release.
 */
package p.haeg.mediation;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * What an ad's tracker tells the reporter of its WebView.
 */
public interface WebViewReporter {
    void setStateListener(StateListener stateListener);

    /**
     * WebViews are passed as WeakReference, so holding them here does not keep a view from being
     * collected.
     */
    void onPageLoaded(WeakReference<WebView> webView, String url, boolean loaded);

    void onWebViewReady(WeakReference<WebView> webView);

    void onTagReceived(WeakReference<WebView> webView, String tag);

    void onTagUpdated(String eventDetail);

    void onSignal(SignalData<String> signalData);

    void sendWhenReady(WeakReference<WebView> webView, List<BlockRule> rules, boolean shown, boolean sample, AdTask adTask);

    void sendImpressions(WeakReference<WebView> webView, List<BlockRule> rules, AdTask adTask);

    void sendTimeout(long timeout);

    void resetState();

    void resetEventData();

    void onDestroy();

    void releaseResources();
}
