/*
 * Shows the SDK's user-center web page in portrait, with back, forward, refresh and return-to-game
 * controls and a loading/error panel over the WebView. onCreate sets up the WebView, exposes a
 * WebJsInterface bridge to the page as "android", and loads the saved home URL with the session
 * token, account name and account status appended. The bridge posts actions to messageHandler.
 * Depending on the action, the handler closes the page, switches to login, updates the stored
 * account-status bits, or passes app credentials back to the page's getParams function. The
 * page-load callbacks share hasError so that a failed load keeps its error panel visible.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.common.view.CustomWebChromeClient;
import com.brabevel.sdk.common.view.CustomWebViewClient;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.user.utils.WebJsInterface;

import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener {
	public ImageView backButton;
	public ImageView forwardButton;
	public ImageView refreshButton;
	public RelativeLayout gotoGameLayout;
	public RelativeLayout loadingLayout;
	public ImageView errorImage;
	public ProgressBar progressBar;
	public TextView loadingText;
	public TextView errorText;
	public WebView webView;
	/**
	 * Set by onPageError and cleared by onPageStart; onPageFinish reads it so that a failed load
	 * does not reveal the WebView over the error panel.
	 */
	public boolean hasError = false;
	// 用户中心页面的来源（scheme://host:port）
	private String homeOrigin;

    /**
     * Bound to the main looper so each action from the JavaScript bridge runs on the UI thread,
     * where WebView methods such as getUrl and evaluateJavascript must be called. A message whose
     * what matches no branch, or a GETAPPKEY request from a page on another origin, is dropped
     * without effect.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WebJsInterface.Action.EXITWEB.getValue()){
                HomeActivity.this.finish();
            }else if(msg.what == WebJsInterface.Action.USEREXIT.getValue()){
				// Signing out opens the login screen first and then finishes this activity, so the
				// user center does not stay in the back stack.
				AccountActivity.launchForLogin(HomeActivity.this);
                HomeActivity.this.finish();
			}else if(msg.what == WebJsInterface.Action.GETAPPKEY.getValue()
					&& homeOrigin != null && homeOrigin.equals(PayActivity.originOf(webView.getUrl()))){
				// Only a page on the saved home URL's origin gets the credentials and token.
				String appId = DeviceUtils.getAppIdFromManifest(HomeActivity.this);
				String appKey = DeviceUtils.getAppKeyFromManifest(HomeActivity.this);
				String channelId = DeviceUtils.getChannelFromAssets(HomeActivity.this);
				String token = PrefsStore.getString(HomeActivity.this, "brabevel_sdk_token");
				String accountName = PrefsStore.getString(HomeActivity.this, "brabevel_sdk_account");
				int accountSt = PrefsStore.getInt(HomeActivity.this, "brabevel_sdk_account_st");

				// These key spellings, including chanleId, are what the page's getParams receives,
				// so renaming one changes the data the page sees. A null token or account name
				// from the store makes put drop that key instead of failing.
				JSONObject jsonObject = new JSONObject();// 创建JSON对象
				try {
					jsonObject.put("appid", appId);// JSON对象中添加属性appid
					jsonObject.put("appkey", appKey);// JSON对象中添加属性appkey
					jsonObject.put("chanleId", channelId);// 属性chanleId
					jsonObject.put("ato", token);// 属性ato
					jsonObject.put("accountName", accountName);
					jsonObject.put("accountSt", accountSt);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// JSONObject.quote turns the JSON text into a JavaScript string literal, so
				// getParams receives a string it must parse; for example {"appid":"a1"} becomes
				// "{\"appid\":\"a1\"}".
				String jsSrc = "javascript:getParams(" + JSONObject.quote(jsonObject.toString()) + ")";
				// Below this version a javascript: URL is loaded instead of calling
				// evaluateJavascript, and the empty callback below discards the script's return
				// value.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					webView.loadUrl(jsSrc);
				} else {
					webView.evaluateJavascript(jsSrc, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {

						}
					});
				}
			}else if(msg.what == WebJsInterface.Action.BINDPHONE.getValue()){
				int accountSt = PrefsStore.getInt(HomeActivity.this, "brabevel_sdk_account_st");
				// BINDPHONE ORs in 2 and REALNAME ORs in 1, so each keeps the other bit: from 1, a
				// bind gives 3, and repeating it leaves 3.
				PrefsStore.putInt(HomeActivity.this, "brabevel_sdk_account_st", accountSt|2);
			}else if(msg.what == WebJsInterface.Action.REALNAME.getValue()) {
				int accountSt = PrefsStore.getInt(HomeActivity.this, "brabevel_sdk_account_st");
				PrefsStore.putInt(HomeActivity.this, "brabevel_sdk_account_st", accountSt|1);
			}

        }
    };
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
			// Marks the SDK as initialized while the user center is open. onPause clears the flag
			// and nothing in this class sets it again, so after a pause it stays false until
			// onCreate runs anew.
			BrabevelSdk.getInstance().setInitialized(true);
			// Layout and view ids are resolved from resource names at runtime, which is why
			// onClick compares ids through ResUtil lookups rather than a switch on constants.
			setContentView(ResUtil.getLayoutId(this, "brabevel_home_activity"));
			gotoGameLayout = (RelativeLayout) findViewById(ResUtil.getViewId(this, "brabevel_rl_gotogame"));

			gotoGameLayout.setOnClickListener(this);
			backButton = (ImageView) findViewById(ResUtil.getViewId(this, "brabevel_iv_back"));
			backButton.setOnClickListener(this);
			forwardButton = (ImageView) findViewById(ResUtil.getViewId(this, "yh_iv_forward"));
			forwardButton.setOnClickListener(this);
			refreshButton = (ImageView) findViewById(ResUtil.getViewId(this, "yh_iv_refresh"));
			refreshButton.setOnClickListener(this);
			
			loadingLayout = (RelativeLayout) findViewById(ResUtil.getViewId(this, "brabevel_rl_loading"));
			errorImage = (ImageView) findViewById(ResUtil.getViewId(this, "brabevel_iv_error"));
			progressBar = (ProgressBar) findViewById(ResUtil.getViewId(this, "brabevel_pb_load"));
			errorText = (TextView) findViewById(ResUtil.getViewId(this, "brabevel_tv_error"));
			loadingText = (TextView) findViewById(ResUtil.getViewId(this, "brabevel_tv_loading"));

			webView = (WebView) findViewById(ResUtil.getViewId(this, "brabevel_wv_home"));
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportZoom(true); 
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setAllowContentAccess(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			
			webView.getSettings().setJavaScriptEnabled(true);// 支持JS
			webView.getSettings().setDomStorageEnabled(true); // 开启本地DOM存储
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// Cache and history are cleared before anything loads, and the bridge is added before
			// loadUrl so the first page already sees the android object.
			webView.clearCache(true);// 清除缓存
			webView.clearHistory();// 清除历史记录
			webView.addJavascriptInterface(new WebJsInterface(HomeActivity.this, messageHandler), "android");

			String token = PrefsStore.getString(this, "brabevel_sdk_token");
			String accountName = PrefsStore.getString(this, "brabevel_sdk_account");
			int accountSt = PrefsStore.getInt(this, "brabevel_sdk_account_st");
			String url = PrefsStore.getString(this, "brabevel_sdk_home");
			// The origin is taken from the bare saved URL, before the query is appended, and later
			// decides which pages may receive credentials through GETAPPKEY.
			homeOrigin = PayActivity.originOf(url);
			// Token and account name are percent-encoded so that spaces or ampersands cannot break
			// the query; for example, token "a b" becomes ato=a%20b. accountSt is appended as a
			// plain integer.
			url = url + "?ato="+Uri.encode(token)+"&accountName="+Uri.encode(accountName)+"&accountSt="+accountSt;
			webView.loadUrl(url);
			webView.setWebChromeClient(new CustomWebChromeClient());
			CustomWebViewClient webViewClient = new CustomWebViewClient();
			webViewClient.setActivity(HomeActivity.this);
			webViewClient.setCallback(new WebViewCallback() {
				
				@Override
				public void onProgress(int newProgress) {
				}
				
				@Override
				public void onPageStart() {
					// Each new load resets the error flag and shows the spinner panel while the
					// WebView stays hidden.
					hasError = false;
					loadingLayout.setVisibility(View.VISIBLE);
					errorImage.setVisibility(View.GONE);
					errorText.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
				
				@Override
				public void onPageFinish(String url) {
					// If onPageError ran during this load, the error panel stays up and the
					// WebView remains hidden.
					if(!hasError){
						loadingLayout.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				}
	 
				@Override
				public void onPageError() {
					loadingLayout.setVisibility(View.VISIBLE);
					errorImage.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					hasError = true;
				}
			});
			webView.setWebViewClient(webViewClient);
		}
	 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back steps through web history first and closes the page only when no history is
			// left; the back key is always consumed, while every other key returns false.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (webView.canGoBack()) { // 表示按返回键时的操作
					webView.goBack(); // 后退
					return true; // 已处理
				} else {
					this.finish();
					return true; // 已处理
				}
			}
			return false;
		}

		@Override
		public void onPause() {
			super.onPause();
			BrabevelSdk.getInstance().setInitialized(false);
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onClick(View v) {
			int res_id = v.getId();
			// The go-to-game control simply finishes the activity, and the back control falls
			// through to finish once the WebView has no history left.
			if(res_id == ResUtil.getViewId(this, "brabevel_rl_gotogame")){
				this.finish();
			}else if(res_id == ResUtil.getViewId(this, "brabevel_iv_back")){
				if (webView.canGoBack()) {
					webView.goBack(); // 后退
					return; // 已处理
				}
				this.finish();
			}else if(res_id == ResUtil.getViewId(this, "yh_iv_forward")){
				webView.goForward(); // 前进
				return; // 已处理
			}else if(res_id == ResUtil.getViewId(this, "yh_iv_refresh")){
				webView.reload();
			}
		}

}
