/*
 * The callbacks MyWebView uses for missing payment apps and its per-URL log lines.
 */
package com.ralvenor.tzlibrary.View;

public interface MyWebViewListener {
    void onAppNotFound(String msg);

    void onLog(String msg);
}
