// Stand-in for JsBridge's (com.github.lzyzsd.jsbridge) BridgeWebView: a WebView that routes page messages to named handlers.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The page sends with {@code window.JsBridge.send(handlerName, data, callbackId)}. The message goes
 * (on the main thread) to the handler registered under handlerName, or to the default handler when
 * no handler has that name. A handler's answer is sent back, when callbackId is not empty, by
 * evaluating {@code jsBridgeAnswer("<callbackId>", "<answer>");} in the page (both JSON-quoted).
 */
public class BridgeWebView extends WebView {

    /** Name under which the page finds the bridge object. */
    public static final String INTERFACE_NAME = "JsBridge";
    /** Page-side function that receives an answer: jsBridgeAnswer(callbackId, data). */
    public static final String ANSWER_FUNCTION = "jsBridgeAnswer";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        addJavascriptInterface(new PageBridge(), INTERFACE_NAME);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageBridge(), INTERFACE_NAME);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addJavascriptInterface(new PageBridge(), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** The object the page sees as window.JsBridge. */
    public class PageBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler != null) {
                        handler.handler(data, answerTo(callbackId));
                    }
                }
            });
        }
    }

    private CallBackFunction answerTo(final String callbackId) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackId == null || callbackId.isEmpty()) {
                    return;
                }
                final String script = ANSWER_FUNCTION + "(" + JSONObject.quote(callbackId) + ", "
                        + JSONObject.quote(answer == null ? "" : answer) + ");";
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(script, null);
                    }
                });
            }
        };
    }

    // JavaScript-interface calls arrive on a background thread; handlers and WebView calls need the main one.
    private void onMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
