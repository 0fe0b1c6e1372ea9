package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun interface ViewCallback {
    fun onViewFound(view: Any)
}

/**
 * A search for the WebView of an ad: in an activity's or a group's views, or within depth of an
 * ad object. A found WebView goes to the view callback; the callback gets it, or null.
 */
class WebViewScanRequest(
    val scope: CoroutineScope,
    val adJsonKey: AdJsonKey,
    val source: Any?,
    val depth: Int,
    val viewCallback: ViewCallback?,
    val caller: Class<*>,
    val action: String,
    val callback: ((Any?) -> Unit)?,
) {
    fun find(): WebView? = when (source) {
        is Activity -> ViewFinder.findViewByClassNames(source, WEBVIEW) as? WebView
        is ViewGroup -> ViewFinder.findViewByClassNames(source, WEBVIEW) as? WebView
        else -> null
    } ?: ReflectionFinder.find(adJsonKey, WebView::class.java, source, depth)

    private companion object {
        val WEBVIEW = arrayOf(WebView::class.java.name)
    }
}

/** Runs WebView searches on the main thread, where views are read. */
object WebViewScanner {
    fun submit(request: WebViewScanRequest) {
        request.scope.launch(Dispatchers.Main) {
            val webView = request.find()
            if (webView == null) Logger.debug("No WebView for ${request.caller.simpleName}.${request.action}")
            webView?.let { request.viewCallback?.onViewFound(it) }
            request.callback?.invoke(webView)
        }
    }
}
