/*
 * Runs one in-game payment. startPay stores the order and callback in static fields and opens this
 * activity, which requests a server order in the background behind a cancelable loading dialog and
 * then loads the returned pay page, with the order parameters, in a WebView. Page script reaches
 * messageHandler through a JavaScript bridge: it can ask for app and account parameters, which are
 * injected only while the WebView is on the pay page's origin; it can report a result code; and it
 * can ask to exit, which reports open or close to the callback and finishes. A failed order
 * request shows a toast and finishes, and an anti-addiction status shows a tip dialog instead.
 */
package com.brabevel.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;

import com.brabevel.sdk.PayOrder;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.antiaddiction.view.TipDialog;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.common.view.CustomWebChromeClient;
import com.brabevel.sdk.common.view.CustomWebViewClient;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.pay.order.PayOrderResponse;
import com.brabevel.sdk.pay.order.PayRequest;
import com.brabevel.sdk.user.utils.WebJsInterface;

import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {
    /**
     * Set by startPay before the activity is launched and read when the page asks to exit. Because
     * it is static, a later startPay replaces the callback for any pay screen still open.
     */
    public static StateCallback payCallback;
    /**
     * Also static and filled by startPay. requestPayOrder sends it to the server and the exit
     * handler reads its product fields for tracking, so it must be set before this activity
     * starts.
     */
    public static PayRequest currentPayRequest;
    /**
     * Shown by requestPayOrder while the order is fetched. It is dismissed when the result arrives
     * and again on each page finish.
     */
    public Dialog loadingDialog;
    public WebView webView;
    /**
     * Set when a page load errors and cleared when the next load starts. Page finish checks it to
     * decide between closing the screen and showing the WebView.
     */
    public boolean loadErrorShown = false;
    // 支付结果码，默认 500
    public int payResultCode = 500;
    // 支付页面的来源（scheme://host:port）
    private String payOrigin;

    /**
     * Reduces a URL to its lowercased scheme and host plus the port, which Uri reports as -1 when
     * the URL names none. An implicit port and an explicit 443 therefore give different origins.
     * Returns null for a null URL or one without a scheme or host, and that null never equals a
     * stored origin.
     */
    public static String originOf(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return null;
        return scheme.toLowerCase() + "://" + host.toLowerCase() + ":" + uri.getPort();
    }

    /**
     * False until a pay URL has been loaded, because payOrigin is set only on a successful order.
     * After that it is true only while the WebView's current URL has the same origin, so pages
     * reached elsewhere don't get account parameters.
     */
    private boolean isPayPage() {
        if (payOrigin == null || webView == null) return false;
        return payOrigin.equals(originOf(webView.getUrl()));
    }

    /**
     * Receives the actions WebJsInterface posts from page script. It is bound to the main looper,
     * so the callback, finish and WebView calls run on the UI thread.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WebJsInterface.Action.EXITWEB.getValue()) {
                if (payCallback != null) {
                    // Only a result code of exactly 200 counts as success; the default 500, or any
                    // other code, reports onClose.
                    if (payResultCode == 200) {
                        payCallback.onOpen();
                    } else {
                        payCallback.onClose();
                    }
                }
                // 统计 start
                ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
                if (toutiaoTracker != null) {
                    // Reports the product and the amount cast to int, which drops any fraction
                    // (6.5 becomes 6). Success again means code 200.
                    toutiaoTracker.onPay(PayActivity.getCurrentPayRequest().getProductName(), PayActivity.getCurrentPayRequest().getProductId(), (int) PayActivity.getCurrentPayRequest().getAmount(), payResultCode == 200);
                }
                // 统计 end
                finish();
            } else if (msg.what == WebJsInterface.Action.GETAPPKEY.getValue() && isPayPage()) {

                String appId = DeviceUtils.getAppIdFromManifest(PayActivity.this);
                String appKey = DeviceUtils.getAppKeyFromManifest(PayActivity.this);
                String channelId = DeviceUtils.getChannelFromAssets(PayActivity.this);
                // Reads the token, account name and account status that PrefsStore holds under
                // these keys.
                String ato = PrefsStore.getString(PayActivity.this, "brabevel_sdk_token");
                String accountName = PrefsStore.getString(PayActivity.this, "brabevel_sdk_account");
                int accountSt = PrefsStore.getInt(PayActivity.this, "brabevel_sdk_account_st");

                JSONObject jsonObject = new JSONObject();
                // A failed put is only logged, so the page still receives the fields added before
                // it.
                try {
                    jsonObject.put("appid", appId);
                    jsonObject.put("appkey", appKey);
                    jsonObject.put("chanleId", channelId);
                    jsonObject.put("ato", ato);
                    jsonObject.put("accountName", accountName);
                    jsonObject.put("accountSt", accountSt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 以转义后的字符串字面量传入，避免参数内容破坏脚本
                String url = "javascript:getParams(" + JSONObject.quote(jsonObject.toString()) + ")";
                // Older platform versions run the script by loading the javascript: URL; newer
                // ones use evaluateJavascript and ignore the returned value.
                if (Build.VERSION.SDK_INT < 18) {
                    webView.loadUrl(url);
                } else {
                    webView.evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
            // Checked outside the chain above, so a result code posted by the page is stored
            // whatever the page's origin. It is read later, when the page asks to exit.
            if (msg.what == WebJsInterface.Action.PAYRESULT.getValue()) {
                payResultCode = msg.getData().getInt("code");
            }
        }
    };

    public static PayRequest getCurrentPayRequest() {
        return currentPayRequest;
    }

    /**
     * These static accessors take the instance explicitly; the WebView callbacks below use them to
     * read and write this activity's fields.
     */
    public static boolean isLoadErrorShown(PayActivity payActivity) {
        return payActivity.loadErrorShown;
    }

    public static Dialog getLoadingDialog(PayActivity payActivity) {
        return payActivity.loadingDialog;
    }

    public static int getPayResultCode(PayActivity payActivity) {
        return payActivity.payResultCode;
    }

    public static boolean setLoadErrorShown(PayActivity payActivity, boolean shown) {
        payActivity.loadErrorShown = shown;
        return shown;
    }

    public static int setPayResultCode(PayActivity payActivity, int code) {
        payActivity.payResultCode = code;
        return code;
    }

    /**
     * Hands the screen over to the tip dialog. Choosing real-name opens RealNameActivity and
     * finishes the given activity. The OK button finishes it and, for TYPE_EXIT only, ends the
     * whole process with System.exit(0). requestPayOrder passes TYPE_VERIFY, so there OK only
     * closes the pay screen.
     */
    public void showAntiAddictionDialog(Activity activity, String tips, int type) {
        TipDialog.show(activity, tips, type, new TipDialog.TipCallback() {
            @Override
            public void onRealNameClick() {
                RealNameActivity.start(activity, true);
                activity.finish();
            }

            @Override
            public void onOkClick() {
                activity.finish();
                if (type == TipDialog.TYPE_EXIT) {
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, and content is set here
        // only after a page finishes.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built in code and not attached until a page finishes loading, so the loading dialog is
        // all the user sees while the order and the first page load.
        webView = new WebView(this);
        // Pages load without the cache, so each visit fetches the pay content again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        // Script must be enabled for the bridge below and for the getParams injection to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Any page loaded in this WebView can call WebJsInterface through the object named
        // android, and its actions arrive in messageHandler.
        webView.addJavascriptInterface(new WebJsInterface(this, messageHandler), "android");

        webView.setWebChromeClient(new CustomWebChromeClient());
        CustomWebViewClient webViewClient = new CustomWebViewClient();
        webViewClient.setActivity(this);
        webViewClient.setCallback(new WebViewCallback() {
            @Override
            public void onPageStart() {
                setLoadErrorShown(PayActivity.this, false);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onPageFinish(String url) {
                // Each finished page dismisses the loading dialog. If an error was flagged since
                // that page started, the screen closes; otherwise the WebView becomes the content
                // view, which is repeated on every later page.
                DialogHelper.dismissDialog(getLoadingDialog(PayActivity.this));
                if (isLoadErrorShown(PayActivity.this)) {
                    finish();
                } else {
                    setContentView(webView);
                }
            }

            @Override
            public void onPageError() {
                setLoadErrorShown(PayActivity.this, true);
            }
        });
        // The order request starts only after the WebView and its clients are ready, because a
        // successful result loads the pay URL into it.
        webView.setWebViewClient(webViewClient);
        // 发起支付
        requestPayOrder(this);
    }

    // 支付
    public static void startPay(Activity activity, PayOrder order, StateCallback stateCallback) {
        // The PayRequest constructor reads the saved token at this moment, so the order carries
        // the token held when startPay runs. Any earlier request is replaced.
        currentPayRequest = new PayRequest(activity);
        currentPayRequest.setRoleId(order.getRoleId());
        currentPayRequest.setRoleName(order.getRoleName());
        currentPayRequest.setServerId(order.getServerId());
        currentPayRequest.setServerName(order.getServerName());
        currentPayRequest.setProductId(order.getProductId());
        currentPayRequest.setProductName(order.getProductName());
        currentPayRequest.setAmount(order.getAmount());

        currentPayRequest.setGameOrderId(order.getGameId());
        currentPayRequest.setExtension(order.getExtraData());
        payCallback = stateCallback;
        // The new activity reads the static request and callback, so both are set before it
        // starts.
        Intent intent = new Intent(activity, PayActivity.class);
        activity.startActivity(intent);
    }

    // 发送支付订单
    private void requestPayOrder(final Activity activity) {
        // doInBackground makes the network call off the UI thread, and onResult receives its
        // result; a null result is treated as a network error.
        ActivityBackgroundTask<PayOrderResponse> asyncTask = new ActivityBackgroundTask<PayOrderResponse>() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public PayOrderResponse doInBackground() {
                return ApiClient.getInstance(activity).getOrder(getCurrentPayRequest());
            }

            @Override
            public void onResult(PayOrderResponse payOrderResponse) {
                // The loading dialog goes away before any branch runs, including the one that
                // opens the anti-addiction dialog.
                DialogHelper.dismissDialog(getLoadingDialog(PayActivity.this));

                // Default message, kept only when no response came back; any response replaces it
                // with the server's own message.
                String msg = ResUtil.getStringValue(activity, "brabevel_net_error");
                if (payOrderResponse != null) {
                    if (payOrderResponse.getResponseStatus().getStatus() == StatusResponse.STATUS_OK) {
                        GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
                        if (gdtTracker != null) {
                            gdtTracker.onOrderCreated();
                        }
                        String productName = getCurrentPayRequest().getProductName();
                        double price = getCurrentPayRequest().getAmount();
                        String token = PrefsStore.getString(PayActivity.this, "brabevel_sdk_token");
                        String orderId = payOrderResponse.getOrderId();
                        // Parameters are joined to the pay URL with "?", so the URL must carry no
                        // query of its own; each text value is percent-encoded. A whole amount
                        // prints as a double, e.g. 6 becomes "amount=6.0".
                        String url = payOrderResponse.getPayUrl() + "?productName=" + Uri.encode(productName) + "&amount=" + price + "&orderId=" + Uri.encode(orderId) + "&ato=" + Uri.encode(token);
                        // The origin is taken from the bare pay URL, which has the same origin as
                        // the URL loaded next, and this enables isPayPage for GETAPPKEY.
                        payOrigin = originOf(payOrderResponse.getPayUrl());
                        webView.loadUrl(url);
                        return;
                    } else if (payOrderResponse.getResponseStatus().getStatus() == 203) {
                        // 支付时触发防沉迷
                        if (payOrderResponse.isOrderHeart()) {
                            // Status 203 with the order_heart flag keeps the screen open for the
                            // tip dialog. Status 203 without the flag falls through to the failure
                            // toast below.
                            showAntiAddictionDialog(PayActivity.this, payOrderResponse.getOrderHeartMsg(), TipDialog.TYPE_VERIFY);
                            return;
                        }
                    }
                    // Any response that is not a success, including 203 without the flag, shows
                    // the server's message.
                    msg = payOrderResponse.getResponseStatus().getMsg();
                }
                // Every path that reaches here shows a toast and closes the pay screen.
                ToastUtils.showLong(activity, msg);
                activity.finish();
            }

            @Override
            public void onCancelled() {

            }
        };

        // The dialog is shown right after the task starts, and onResult dismisses it through
        // loadingDialog.
        asyncTask.execute();

        // Cancelling the dialog cancels the task and closes the pay screen.
        loadingDialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                asyncTask.cancel();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the screen only at the first page. Back
        // is always consumed, while other keys return false without calling the default onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();// 返回前一个页面
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }
}
