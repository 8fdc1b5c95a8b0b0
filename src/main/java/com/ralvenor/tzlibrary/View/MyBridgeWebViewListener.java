/*
 * The callbacks MyBridgeWebView uses to report load errors, submits and finished pages.
 */
package com.ralvenor.tzlibrary.View;

public interface MyBridgeWebViewListener {
    void onError(String msg);

    void onSubmit(String data);

    void onPageFinished(String url);
}
