/*
 * Runs the game page inside the shared bridge web view after an SDK login. onCreate measures the
 * notch height, and its callback opens the SDK account centre. Success and failure both pass the
 * result to loadWebUrl, which adds app, channel, notch, account and device parameters to
 * AppConfig.gameUrl and loads it behind a splash that onPageFinished hides. Messages from the page
 * arrive in onSubmit as JSON and are dispatched by type to clipboard copy, SDK payment or role
 * reporting. The loggedIn flag is cleared on pause and rebuilt on resume from the SDK, so resuming
 * without a logged-in user starts the login again.
 */
package com.ralvenor.huanling.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;

import app.util.DeviceUtils;
import app.common.base.util.NotchHelper;
import app.util.ThreadUtils;
import app.util.ToastUtils;
import app.webcache.ResourceManager;

import com.ralvenor.huanling.application.AppConfig;
import com.ralvenor.huanling.application.MyApplication;
import com.ralvenor.tzlibrary.View.MyBridgeWebViewListener;
import com.ralvenor.tzlibrary.View.MyWebView;
import com.ralvenor.tzlibrary.View.MyWebViewListener;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.LoginConfig;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.PayOrder;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.callback.StateCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements MyBridgeWebViewListener, MyWebViewListener {

    /**
     * Shown by onError and hidden again by the retry tap.
     */
    private LinearLayout errorLayout;
    private FrameLayout splashLayout;
    /**
     * A second page view that shares this activity as its listener and has JavaScript enabled.
     */
    private MyWebView payWebView;
    private boolean splashDismissed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    /**
     * Success and failure both load the game URL with whatever the result holds; only a cancel
     * leaves the page unloaded and shows a toast.
     */
    private void startLogin() {
        BrabevelSdk.getInstance().openAccountCenter(this, new SdkCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                loadWebUrl(result);
            }

            @Override
            public void onFailure(LoginResult result) {
                // The SDK is notified before the URL is loaded.
                BrabevelSdk.getInstance().onActivityResult(WebViewActivity.this, 100, 200);
                loadWebUrl(result);
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast("登录失败");
            }
        });
    }

    @Override
    public void onLog(String data) {
        Logger.d("H5调用-->" + data);
    }

    @Override
    public void onPageFinished(String url) {
        splashDismissed = true;
        splashLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Web history is consumed first; leaving the activity goes through the SDK init call
        // before the default back handling.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            BrabevelSdk.getInstance().init(this);
            super.onBackPressed();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetworkListener();
        ResourceManager.init(this);
        // Set here so the first onResume does not start a second login, since this creation's
        // login comes from the notch callback.
        loggedIn = true;
        NotchHelper.detectNotch(this, new NotchHelper.Callback() {
            @Override
            public void onNotchHeight(int height) {
                WebViewActivity.this.notchHeight = height;
                // Login waits for the notch height because loadWebUrl sends it as notch_height.
                startLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrabevelSdk.getInstance().hideLoading(this);
        // Afterwards the static web view is null, so BaseActivity's onStart and onStop and
        // loadWebUrl all skip it.
        releaseWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Makes the next onResume ask the SDK whether a user is still logged in.
        loggedIn = false;
        BrabevelSdk.getInstance().onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!loggedIn) {
            // The SDK is queried only when the flag is false, and its answer decides whether login
            // starts.
            loggedIn = BrabevelSdk.getInstance().isUserLoggedIn(this);
        }
        if (!loggedIn) {
            startLogin();
        }
        BrabevelSdk.getInstance().onStart(this);
    }

    @Override
    public void onAppNotFound(String url) {
        ToastUtils.showToast(url);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    public void initViews() {
        // Records this activity as the application's current context.
        MyApplication.curContext = this;
        splashLayout = findViewById(R.id.web_splash);
        payWebView = findViewById(R.id.pay_webview);
        // Assigns the static web view shared through BaseActivity.
        webView = findViewById(R.id.webview);
        errorLayout = findViewById(R.id.web_error_ll);
        errorLayout.setVisibility(View.INVISIBLE);
        webView.setListener(this);
        payWebView.setListener(this);
        payWebView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Retry clears the error status, shows the splash until the next onPageFinished, hides the
        // error overlay and reloads.
        findViewById(R.id.web_error_text).setOnClickListener((v) -> {
            webView.setErrorStatus(false);
            splashLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
            webView.reload();
        });

        // The loading overlay is hidden 1000 ms after initViews, whatever state the page is in.
        ThreadUtils.postDelayed(() -> findViewById(R.id.window_loading).setVisibility(View.GONE), 1000);
    }

    protected void copyToClipboard(String text) {
        ClipboardManager clipboardManager =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clipData = ClipData.newPlainText("Label", text);
        // 把数据集设置（复制）到剪贴板
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public void onError(String data) {
        errorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Clears history and cache, loads a blank page and pauses timers, which WebView pauses for
     * every web view in the process. It then drops the static reference.
     */
    public void releaseWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView = null;
        }
    }

    private void loadWebUrl(LoginResult result) {
        String url = AppConfig.gameUrl;
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("platform", "android");
        uriBuilder.appendQueryParameter("app_id", AppConfig.appId);
        uriBuilder.appendQueryParameter("channel_id", AppConfig.channelId);
        uriBuilder.appendQueryParameter("notch_height", String.valueOf(notchHeight));
        // Always sent as "0".
        uriBuilder.appendQueryParameter("bottom_height", "0");
        uriBuilder.appendQueryParameter("accountName", result.accountName);
        uriBuilder.appendQueryParameter("uuid", result.openId);

        uriBuilder.appendQueryParameter("phone_model", DeviceUtils.getModel());
        uriBuilder.appendQueryParameter("sys_ver", DeviceUtils.getOsVersion());
        String cpu = DeviceUtils.getCpuHardware();
        // A null or empty CPU name gives an empty value; otherwise spaces are stripped, so "ABC 12
        // X" becomes "ABC12X".
        if (TextUtils.isEmpty(cpu)) {
            uriBuilder.appendQueryParameter("cpu_name", "");
        } else {
            uriBuilder.appendQueryParameter("cpu_name", cpu.replaceAll(" ", ""));
        }

        url = uriBuilder.toString();
        Logger.d("loadWebUrl--" + url);
        splashLayout.setVisibility(View.VISIBLE);
        // The URL is built even after the view is released, but then nothing is loaded.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSubmit(String data) {
        Logger.d("H5---->" + data);
        // Messages containing either login marker skip all handling.
        if (!data.contains("login/wechat") && !data.contains("https://open.weixin.qq.com")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.optString("type", "");
                // The param is read both as text and as an object. For actionCopy, an object param
                // is copied as its JSON text; reportRoleInfo needs the object form.
                String param = jsonObject.optString("param", "");
                JSONObject paramJson = jsonObject.optJSONObject("param");
                if ("actionCopy".equals(type)) {
                    this.copyToClipboard(param);
                } else if ("actionPayFun".equals(type)) {
                    // Expects the nesting param → url → pay_param (a missing one throws
                    // JSONException); a missing amount gives NaN from optDouble.
                    JSONObject payParams = jsonObject.getJSONObject("param").getJSONObject("url").getJSONObject("pay_param");
                    PayOrder order = new PayOrder();
                    order.setRoleId(payParams.optString("roleId"));
                    order.setRoleName(payParams.optString("roleName"));
                    order.setServerId(payParams.optString("serverId"));
                    order.setServerName(payParams.optString("serverName"));
                    order.setProductId(payParams.optString("product_id"));
                    order.setProductName(payParams.optString("product_name"));
                    order.setAmount(payParams.optDouble("amount"));
                    order.setGameId(payParams.optString("game_order_id"));
                    order.setExtraData(payParams.optString("extension"));
                    // The open and close callbacks do nothing, so no payment outcome is handled
                    // here.
                    BrabevelSdk.getInstance().payWithCallback(this, order, new StateCallback() {
                        @Override
                        public void onOpen() {
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                } else if ("reportRoleInfo".equals(type) && paramJson != null) {
                    // A missing is_reg reads as 0.
                    int isReg = paramJson.optInt("is_reg");
                    LoginConfig config = new LoginConfig();
                    config.setRoleId(paramJson.optString("role_id"));
                    config.setRoleName(paramJson.optString("role_nick"));
                    config.setServerId(paramJson.optString("server_id"));
                    config.setServerName(paramJson.optString("server_name"));
                    config.setLevel(paramJson.optInt("level"));
                    // Only is_reg 1 sends the report; for any other value the config is built and
                    // dropped.
                    if (isReg == 1) {
                        config.setEventType("rolecreate");
                        BrabevelSdk.getInstance().loginWithContext(this, config);
                    }
                }
            } catch (JSONException e) {
                // Unparseable JSON or a pay message without its param, url or pay_param object
                // reaches here; the message is logged and dropped.
                e.printStackTrace();
            }
        }
    }
}
