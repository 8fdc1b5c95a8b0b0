/*
 * A JS-bridge WebView that applies its settings and registers a "submitFromWeb" handler in every
 * constructor. It reports finished pages, filtered errors and submits to one
 * MyBridgeWebViewListener. Resources that pass ResourceFilter come from a local cache when
 * CacheKeyUtil finds them cached. Otherwise a download is started and the normal load goes ahead,
 * so the cache can serve only later requests. WeChat login URLs go to the listener instead of
 * being loaded.
 */
package com.ralvenor.tzlibrary.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webcache.CacheKeyUtil;
import app.webcache.ResourceDownloader;
import app.web.cache.core.ResourceFilter;
import app.webcache.WebResourceInterceptor;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class MyBridgeWebView extends BridgeWebView {

    /**
     * Every callback uses listener without a null check, so call setListener
     * before any page loads.
     */
    private BridgeWebViewClient bridgeClient = new BridgeWebViewClient(this) {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first so the bridge client finishes its own page handling before the
            // listener is told.
            super.onPageFinished(view, url);
            //通知页面加载完成。
            listener.onPageFinished(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        // This request-based overload is used only from API 23; older devices get the deprecated
        // overload further down.
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //获取页面加载地址。
            String url = request.getUrl().toString();
            // Reports only a URL with exactly one "?" whose part before it ends in "html":
            // "a/index.html?v=2" is reported, while "a/index.html" with no query or "a/b.png?x" is
            // dropped.
            String[] temp = url.split("\\?");
            if (temp.length != 2) {
                return;
            }
            if (!temp[0].endsWith("html")) {
                return;
            }
            listener.onError(error.getDescription().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling without proceed stops the load on any certificate error, and the listener
            // is not told.
            handler.cancel();// 证书校验失败时中止加载
        }

        @Nullable
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
            // Each early return hands the request back to the default load: a null URI, an empty
            // path, a URI the filter rejects, a cache miss, or a cached entry that yields no
            // response.
            Uri uri = request.getUrl();
            if (uri == null) {
                return super.shouldInterceptRequest(view, request);
            }
            if (TextUtils.isEmpty(uri.getPath())) {
                return super.shouldInterceptRequest(view, request);
            }
            if (!ResourceFilter.shouldIntercept(uri)) {
                return super.shouldInterceptRequest(view, request);
            }
            if (!CacheKeyUtil.isCached(uri)) {
                //没有这个缓存文件
                ResourceDownloader downloader = new ResourceDownloader(context);
                downloader.download(uri.toString());
                return super.shouldInterceptRequest(view, request);
            }
            //缓存存在
            WebResourceInterceptor interceptor = WebResourceInterceptor.create();
            WebResourceResponse browserResponse = interceptor.buildResponse(context, uri);
            // A null response falls through to the default load instead of returning an empty
            // page.
            if (browserResponse != null) {
                return browserResponse;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing "login/wechat" or the WeChat open-platform address goes to
            // listener.onSubmit, and returning true stops the WebView from navigating to it.
            if (url.contains("login/wechat") || url.contains("https://open.weixin.qq.com")) {
                listener.onSubmit(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The deprecated overload passes every description to the listener, with none of the
            // URL filtering above.
            listener.onError(description);
        }
    };
    /**
     * The constructor's Context, used to download resources, build cached responses and save the
     * download entries.
     */
    private Context context;
    private MyBridgeWebViewListener listener;
    private Map<String, String> headers = new HashMap<>();

    public void setErrorStatus(boolean errorStatus) {
    }


    public MyBridgeWebView(Context context) {
        super(context);
        this.context = context;
        // Each constructor ends with initBridge, so the client, settings and bridge handler are in
        // place before any load.
        initBridge();
    }


    /**
     * The default handler takes messages not addressed to a registered name; "submitFromWeb"
     * passes its data to listener.onSubmit and never calls function, so the page gets no reply.
     */
    private void initBridge() {
        initWebSettings();
        setDefaultHandler(new DefaultHandler());
        registerHandler("submitFromWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                listener.onSubmit(data);
            }
        });
    }

    public void initWebSettings() {
        // Installing bridgeClient is what routes page events, errors and cache lookups to the code
        // above; a later setWebViewClient call would replace it.
        setWebViewClient(bridgeClient);

        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        // setJavaScriptEnabled is called again further down with the same value.
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        ws.setDomStorageEnabled(true);

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true); // 适应分辨率


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ws.setDisplayZoomControls(false); // 不显示缩放按钮
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Never allowing mixed content means an https page cannot load http subresources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//不允许混合内容
        }
        // 媒体播放无需用户手势
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }

        ws.setJavaScriptEnabled(true); // 启用JS脚本
        ws.setAllowFileAccess(true); // 允许访问文件
        ws.setBuiltInZoomControls(true); // 显示放大缩小 controler
        ws.setSupportZoom(true); // 可以缩放
        ws.setLoadWithOverviewMode(true); //设置适应Html的宽度
        ws.setTextZoom(100);

        ws.setCacheMode(WebSettings.LOAD_DEFAULT);//使用默认缓存策略
    }

    public void resume() {
        // onResume acts on this view only, while resumeTimers resumes the JavaScript timers of
        // every WebView in the process.
        onResume();
        resumeTimers();
    }

    public void pauseAndSaveCache() {
        onPause();
        pauseTimers();
        // Same as pause, then the downloader's entries are saved with the stored context.
        ResourceDownloader.saveEntries(context);
    }

    public void pause() {
        onPause();
        pauseTimers();
    }

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBridge();
    }

    public MyBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBridge();
    }


    public void setListener(MyBridgeWebViewListener listener) {
        // Replaces any earlier listener, since the view holds only one.
        this.listener = listener;
    }
}
