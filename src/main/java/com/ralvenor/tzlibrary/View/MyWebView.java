/*
 * A WebView with a white background, JavaScript, zoom and file access turned on, where the back
 * key steps through page history. Its client logs every URL to a MyWebViewListener. It hands
 * weixin pay and alipay URLs to outside apps through ACTION_VIEW intents. It tells the listener
 * when no app takes them. The listener is used without a null check, so setListener must come
 * before the first navigation.
 */
package com.ralvenor.tzlibrary.View;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebView extends WebView {

    private Context context;

    public MyWebView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize();
    }

    public MyWebView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public MyWebView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    private void initialize() {
        configureWebView();
        this.setInitialScale(1);
        this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void configureWebView() {
        this.setBackgroundColor(this.getResources().getColor(
                android.R.color.white));
        this.setWebViewClient(client);
        this.setClickable(true);
        // Returning false leaves every touch to the WebView's own handling.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        WebSettings ws = this.getSettings();
        ws.setJavaScriptEnabled(true); // 启用JS脚本
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setBuiltInZoomControls(true); // 显示放大缩小 controler
        ws.setSupportZoom(true); // 可以缩放
        ws.setLoadWithOverviewMode(true); //设置适应Html的宽度
        ws.setTextZoom(100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While history allows, back goes to the previous page and consumes the key; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
            this.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private MyWebViewListener listener;

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            listener.onLog("js返回：MyWebView-------" + url);
            // Only URLs with this exact pay prefix start an outside app; history is cleared after
            // the activity starts.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent in = new Intent();
                    in.setAction(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(url));
                    context.startActivity(in);
                    clearHistory();
                } catch (ActivityNotFoundException e) {
                    listener.onAppNotFound("未检测到微信");
                }
                // Returning true in both app branches keeps the WebView from loading the scheme
                // itself, whether or not an app started.
                return true;
            }
            // Any URL beginning with "alipay" matches, and this includes "alipays:"; any exception
            // from startActivity is reported as the app not being found.
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                } catch (Exception e) {
                    listener.onAppNotFound("未检测到支付宝");
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    };

    public void setListener(MyWebViewListener listener) {
        // Replaces any earlier listener; the client reads this field on each URL load.
        this.listener = listener;
    }
}
