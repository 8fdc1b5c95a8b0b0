// Stand-in for JsBridge's (com.github.lzyzsd.jsbridge) BridgeWebViewClient, the client of a BridgeWebView.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * In this stand-in page messages travel through BridgeWebView's JavaScript interface, not through
 * URL loading, so the client adds nothing to WebViewClient; subclasses override what they need.
 */
public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
