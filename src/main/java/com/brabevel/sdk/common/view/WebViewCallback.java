package com.brabevel.sdk.common.view;

/**
 * WebView的回调
 */
public interface WebViewCallback {
    /**
     * CustomWebViewClient reports each main-page load error here once, whatever the API level.
     */
    void onPageStart();
    void onProgress(int newProgress);
    void onPageFinish(String url);
    void onPageError();
}
