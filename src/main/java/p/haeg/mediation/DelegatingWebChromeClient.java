/*
 * Wraps another WebChromeClient so each callback runs the base WebChromeClient behavior first and
 * then the delegate's. For methods with a result, the delegate's answer wins when one is set, and
 * the base result is used otherwise. Console, window-creation, progress and icon callbacks are
 * guarded by per-thread flags, so a nested call into the same callback on the same thread is
 * dropped instead of forwarded again. Page titles and before-unload events are also reported to a
 * PageTitleListener. After clearDelegates the class acts like a plain WebChromeClient.
 */
package p.haeg.mediation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class DelegatingWebChromeClient extends WebChromeClient {
    // Per-thread flags that stop re-entrant calls while a callback is already being forwarded.
    public static final ThreadLocal<Boolean> progressGuard = new ThreadLocal<>();
    public static final ThreadLocal<Boolean> iconGuard = new ThreadLocal<>();
    public static final ThreadLocal<Boolean> consoleGuard = new ThreadLocal<>();
    public static final ThreadLocal<Boolean> createWindowGuard = new ThreadLocal<>();
    /**
     * When null, every override returns the base implementation's result.
     */
    public WebChromeClient delegate;
    /**
     * Receives page titles and, from onJsBeforeUnload, the page URL.
     */
    public PageTitleListener pageTitleListener;

    public DelegatingWebChromeClient(WebChromeClient delegate, PageTitleListener pageTitleListener) {
        this.delegate = delegate;
        this.pageTitleListener = pageTitleListener;
        // ThreadLocal values are per thread, so these resets apply only to the thread constructing
        // the client.
        progressGuard.set(false);
        iconGuard.set(false);
        consoleGuard.set(false);
        createWindowGuard.set(false);
    }

    /**
     * Gets the current delegate.
     *
     * @return The current {@link WebChromeClient} delegate, or {@code null} if no delegate is set.
     */
    public WebChromeClient getDelegate() {
        return delegate;
    }

    /**
     * Clears the delegate and the page title listener.
     */
    public void clearDelegates() {
        // After this, every override falls back to base behavior and titles are no longer
        // reported; the guards are untouched.
        this.delegate = null;
        this.pageTitleListener = null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The base method is still called when a delegate exists; its result is only used as the
        // fallback.
        Bitmap superResult = super.getDefaultVideoPoster();
        return delegate != null ? delegate.getDefaultVideoPoster() : superResult;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View superResult = super.getVideoLoadingProgressView();
        return delegate != null ? delegate.getVideoLoadingProgressView() : superResult;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        super.getVisitedHistory(valueCallback);
        if (delegate != null) {
            delegate.getVisitedHistory(valueCallback);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Void callbacks such as this one run the base method before the delegate.
        super.onCloseWindow(window);
        if (delegate != null) {
            delegate.onCloseWindow(window);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // If the delegate calls back into this client on the same thread, the nested call returns
        // here without reaching the delegate again.
        if (consoleGuard.get()) {
            return;
        }
        consoleGuard.set(true);

        try {
            super.onConsoleMessage(message, lineNumber, sourceID);
            if (delegate != null) {
                delegate.onConsoleMessage(message, lineNumber, sourceID);
            }
        } finally {
            // Reset in finally so an exception from the delegate does not leave console messages
            // suppressed on this thread.
            consoleGuard.set(false);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (createWindowGuard.get()) {
            // A nested call reports that no window was created, so resultMsg is left untouched.
            return false;
        }
        createWindowGuard.set(true);
        try {
            boolean superResult = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            return delegate != null ? delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : superResult;
        } finally {
            // Cleared in finally so a throwing delegate does not block later window requests on
            // this thread.
            createWindowGuard.set(false);
        }
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        if (delegate != null) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (delegate != null) {
            delegate.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // True from the delegate tells WebView it handled the alert and will confirm or cancel the
        // JsResult itself; the base returns false.
        boolean superResult = super.onJsAlert(view, url, message, result);
        return delegate != null ? delegate.onJsAlert(view, url, message, result) : superResult;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        boolean superResult = super.onJsBeforeUnload(view, url, message, result);

        // The listener receives the page URL here, before the delegate decides the result.
        if (pageTitleListener != null) {
            pageTitleListener.onTextReceived(url);
        }

        return delegate != null ? delegate.onJsBeforeUnload(view, url, message, result) : superResult;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean superResult = super.onJsConfirm(view, url, message, result);
        return delegate != null ? delegate.onJsConfirm(view, url, message, result) : superResult;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean superResult = super.onJsPrompt(view, url, message, defaultValue, result);
        return delegate != null ? delegate.onJsPrompt(view, url, message, defaultValue, result) : superResult;
    }

    @Override
    public boolean onJsTimeout() {
        boolean superResult = super.onJsTimeout();
        return delegate != null ? delegate.onJsTimeout() : superResult;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
        if (delegate != null) {
            delegate.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(request);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Same per-thread guard pattern as the console callbacks, with its own flag, so a nested
        // progress update is dropped while another is being forwarded.
        if (progressGuard.get()) {
            return;
        }

        progressGuard.set(true);
        try {
            super.onProgressChanged(view, newProgress);
            if (delegate != null) {
                delegate.onProgressChanged(view, newProgress);
            }
        } finally {
            progressGuard.set(false);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // Icon callbacks have their own flag, so an icon callback nested inside a progress update
        // on the same thread still goes through.
        if (iconGuard.get()) {
            return;
        }

        iconGuard.set(true);
        try {
            super.onReceivedIcon(view, icon);
            if (delegate != null) {
                delegate.onReceivedIcon(view, icon);
            }
        } finally {
            iconGuard.set(false);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // The title listener is notified before the delegate, and even when no delegate is set.
        if (pageTitleListener != null) {
            pageTitleListener.onTextReceived(title);
        }

        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        if (delegate != null) {
            delegate.onRequestFocus(view);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (delegate != null) {
            delegate.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean superResult = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        // With a delegate set, whether the file chooser is shown and filePathCallback is later
        // invoked is up to the delegate alone.
        return delegate != null ? delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams) : superResult;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        if (delegate != null) {
            delegate.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Shares consoleGuard with the three-argument overload; if the base implementation routes
        // into that overload on this thread, the nested call is suppressed, so the delegate gets
        // the message only through this overload.
        if (consoleGuard.get()) {
            return false;
        }

        consoleGuard.set(true);
        try {
            boolean superResult = super.onConsoleMessage(consoleMessage);
            return delegate != null ? delegate.onConsoleMessage(consoleMessage) : superResult;
        } finally {
            consoleGuard.set(false);
        }
    }
}
