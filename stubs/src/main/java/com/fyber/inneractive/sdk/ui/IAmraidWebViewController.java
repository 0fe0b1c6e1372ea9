package com.fyber.inneractive.sdk.ui;

/**
 * Stand-in for the Fyber SDK's MRAID WebView controller.
 */
public class IAmraidWebViewController {
}
