/*
 * Web view client that passes page start, page finish and main-page errors to a WebViewCallback
 * and cancels any page with a certificate error. shouldOverrideUrlLoading intercepts WeChat pay,
 * Alipay, tel: and qq: links and hands them to an outside app through the stored activity, showing
 * a toast when the app is missing. All other URLs fall back to default handling. setCallback and
 * setActivity must both be called before a page loads, because the handlers use both fields
 * without a null check.
 */
package com.brabevel.sdk.common.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;

public class CustomWebViewClient extends WebViewClient {
    public WebViewCallback callback;
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(WebViewCallback callback){
        this.callback=callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onPageFinish(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        callback.onPageStart();
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView web, int statusCode, String description, String url) {
        super.onReceivedError(web, statusCode, description, url);
        //6.0以下执行
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and up, the request-based overload below reports the error. Its super call
            // can reach this method for main-frame errors, so returning here keeps onPageError to
            // one call.
            return;
        }
        callback.onPageError();
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView web, WebResourceRequest request, WebResourceError error) {
        // From API 23 this also fires for failed subresources; only the main page's error counts.
        super.onReceivedError(web, request, error);
        if (!request.isForMainFrame()) {
            return;
        }
        callback.onPageError();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();//拒绝证书无效的页面
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 打开微信支付
        if (url.startsWith("weixin://wap/pay?")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no app handles the scheme, for example when WeChat is not installed,
                // startActivity throws and the catch shows a toast instead.
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_open_weioralipays_error"));
            }
            // Returning true tells the WebView not to load the URL itself, whether or not an app
            // was found.
            return true;
        }

        // Handled the same way as the WeChat branch, but for Alipay links.
        if (url.startsWith("alipays://platformapi/startApp")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_open_weioralipays_error"));
            }
            return true;
        }

        if (url.startsWith("tel:")) {
            // The number is what follows the last colon: tel:12345 dials 12345. Without a dialer
            // startActivity throws, and the link is then ignored.
            String telNum = url.substring(url.lastIndexOf(":") + 1);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + telNum));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
            }
            return true;
        }

        //处理联系qq逻辑
        if (url.startsWith("qq:")){
            // As with tel:, the id is the text after the last colon. qq:12345 gives 12345, which
            // goes into the uin parameter of the chat link.
            String qq=url.substring(url.lastIndexOf(":") + 1);
            // Here the QQ package is checked up front, instead of catching a failed startActivity
            // as the pay branches do.
            boolean isInstallQQ= DeviceUtils.isPackageInstalled(activity, "com.tencent.mobileqq");
            if (isInstallQQ){
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qq+"&version=1"));
                activity.startActivity(intent);
            }else {
                ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_open_qq_error"));
            }

            return true;
        }
        // Any other URL gets the default handling, which lets the WebView load it.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
