package com.brabevel.sdk.common.view;

/**
 * WebView的回调
 */
public interface WebViewCallback {
    void onPageStart();
    void onProgress(int newProgress);
    void onPageFinish(String url);
    /**
     * CustomWebViewClient reports each main-page load error here once, whatever the API level.
     */
    void onPageError();
}
