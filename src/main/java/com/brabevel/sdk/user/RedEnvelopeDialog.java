/*
 * Shows a red-envelope web page in a full-height, left-aligned, immersive dialog kept as one
 * shared instance. Callers get it through getInstance and open it with display. display stores the
 * host activity, which onCreateView, onViewCreated and the message handler then use for resource
 * lookups, preferences and launches. onViewCreated sets up the WebView, registers a WebJsInterface
 * bridge as "android" and loads the saved red-envelope URL. Bridge actions reach messageHandler,
 * which can go back or close, switch to login, return credentials or a Weixin auth code to the
 * page, update account-status bits, or show a toast. DialogCallback reports showing and dismissal
 * back to the caller.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.sdk.common.view.CustomWebChromeClient;
import com.brabevel.sdk.common.view.CustomWebViewClient;
import com.brabevel.sdk.common.view.WebViewCallback;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.brabevel.sdk.weixin.BrabevelWeixinOAuthActivity;

import org.json.JSONObject;

public class RedEnvelopeDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

	/**
	 * Lets the caller react to the dialog: onShown is invoked from display right after show is
	 * requested, and onDismissed is invoked from onDismiss.
	 */
	public static interface DialogCallback {
		void onDismissed();
		void onShown();
	}

	/**
	 * Cleared by onPageStart and set by onPageError; onPageFinish checks it so that a failed load
	 * keeps the error panel in place of the WebView.
	 */
	public boolean hasError;

	public RelativeLayout loadingLayout;
	public ImageView errorImage;
	public ProgressBar progressBar;
	public TextView loadingText;
	public TextView errorText;
	public WebView webView;
	public LinearLayout exitLayout;
	/**
	 * Host stored by display. All ResUtil lookups and preference reads in this class go through
	 * it, except setStyle in onCreate, which uses getActivity.
	 */
	public Activity activity;
	public DialogCallback callback = null;
	// 红包页面的来源（scheme://host:port）
	private String pageOrigin;

	/**
	 * 禁用状态栏，导航条
	 */
	public static void applyFullscreen(final Window window){
		// Hides the status and navigation bars and lays content out beneath them. The listener
		// below reapplies hiding each time the system UI visibility changes, such as when the user
		// swipes the bars back in.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);

		//4.4以上的黏性模式
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Sticky immersive mode is used from KitKat on; earlier versions keep the other
				// hiding flags but add low-profile dimming instead.
				final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
						? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						: View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE;
				window.getDecorView().setSystemUiVisibility(flags);
			}
		});
	}

	/**
	 * A null activity returns before anything is shown. callback must not be null, because onShown
	 * is called on it without a check, unlike in onDismiss. The fragment is added under the tag
	 * "pay".
	 */
	public void display(final Activity activity, final DialogCallback callback) {
		if (activity == null) {
			return;
		}
		this.activity = activity;
		instance.show(activity.getFragmentManager(), "pay");
		instance.setCancelable(false);
		this.callback = callback;
		this.callback.onShown();
	}

	@Override
	public void onClick(final View v) {
		final int res_id = v.getId();
		// Ids are resolved by resource name on each click. The exit row and the go-to-game control
		// both dismiss at once, while back prefers web history and dismisses only when none
		// remains.
		if(res_id == ResUtil.getViewId(activity, "brabevel_rl_gotogame")){
			this.dismiss();
		}else if(res_id == ResUtil.getViewId(activity, "brabevel_iv_back")){
			if (webView.canGoBack()) {
				webView.goBack(); // 后退
			}else{
				this.dismiss();
			}
		}else if(res_id == ResUtil.getViewId(activity, "yh_iv_forward")){
			webView.goForward();
		}else if(res_id == ResUtil.getViewId(activity, "yh_iv_refresh")){
			webView.reload();
		}else if(res_id == ResUtil.getViewId(activity, "brabevel_exit_ll")){
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate, before DialogFragment builds its dialog, for the
		// frameless theme to take effect.
		setStyle(STYLE_NO_FRAME, ResUtil.getStyleId(getActivity(), "brabevelDialogStylePush"));
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed dialog,
	 * and the same object is returned on every later call.
	 */
	public static volatile RedEnvelopeDialog instance = null;

	public static RedEnvelopeDialog getInstance() {
		if (instance == null) {
			synchronized (RedEnvelopeDialog.class) {
				if (instance == null) {
					instance = new RedEnvelopeDialog();
				}
			}
		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ResUtil.getLayoutId(activity, "brabevel_redenvelope_activity"), container, false);
	}

	/**
	 * Runs bridge actions on the main thread, where WebView calls must happen. Unlike the user
	 * center, EXITWEB here first walks back through web history and dismisses only when none is
	 * left.
	 */
	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WebJsInterface.Action.EXITWEB.getValue()){
				if (webView.canGoBack()) { // 表示按返回键时的操作
					webView.goBack(); // 后退
				} else {
					RedEnvelopeDialog.this.dismiss();
				}
			}else if(msg.what == WebJsInterface.Action.USEREXIT.getValue()){
				// Signing out opens the login screen from the host activity and then dismisses the
				// dialog.
				AccountActivity.launchForLogin(activity);
				RedEnvelopeDialog.this.dismiss();
			}else if(msg.what == WebJsInterface.Action.GETAPPKEY.getValue()
					&& pageOrigin != null && pageOrigin.equals(PayActivity.originOf(webView.getUrl()))){
				// Only a page on the saved red-envelope URL's origin gets the credentials and token.
				final String appId = DeviceUtils.getAppIdFromManifest(activity);
				final String appKey = DeviceUtils.getAppKeyFromManifest(activity);
				final String channelId = DeviceUtils.getChannelFromAssets(activity);
				final String token = PrefsStore.getString(activity, "brabevel_sdk_token");
				final String accountName = PrefsStore.getString(activity, "brabevel_sdk_account");
				final int accountSt = PrefsStore.getInt(activity, "brabevel_sdk_account_st");

				// Null strings read from the store are dropped by put rather than stored, so the
				// page may receive fewer keys.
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

				// quote wraps the JSON text as a JavaScript string literal, so getParams receives
				// a string to parse. Versions below the check load it as a javascript: URL.
				final String jsSrc = "javascript:getParams(" + JSONObject.quote(jsonObject.toString()) + ")";
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					webView.loadUrl(jsSrc);
				} else {
					webView.evaluateJavascript(jsSrc, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(final String s) {

						}
					});
				}
			}else if(msg.what == WebJsInterface.Action.BINDPHONE.getValue()){
				final int accountSt = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
				// ORs in 2 here and 1 for REALNAME, so the other bit is kept: from 2, a later
				// REALNAME gives 3.
				PrefsStore.putInt(activity, "brabevel_sdk_account_st", accountSt|2);
			}else if(msg.what == WebJsInterface.Action.REALNAME.getValue()) {
				final int accountSt = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
				PrefsStore.putInt(activity, "brabevel_sdk_account_st", accountSt|1);
			}else if(msg.what == WebJsInterface.Action.WEIXINLOGIN.getValue()) {
				// Starts Weixin authorization. When an auth code arrives, it is wrapped as
				// {"code":...}, quoted, and passed to the page's getWxParams in the same way
				// credentials reach getParams.
				BrabevelWeixinOAuthActivity.startAuth(activity, new BrabevelWeixinOAuthActivity.WeixinLoginCallback() {
					@Override
					public void onAuthCode(final String code) {
						JSONObject jsonObject = new JSONObject();// 创建JSON对象
						try {
							jsonObject.put("code", code);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String jsSrc = "javascript:getWxParams(" + JSONObject.quote(jsonObject.toString()) + ")";
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
							webView.loadUrl(jsSrc);
						} else {
							webView.evaluateJavascript(jsSrc, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(final String s) {

								}
							});
						}
					}
				});
			}else if(msg.what == WebJsInterface.Action.SHOWTOAST.getValue()){
				// The toast text comes from the message's data bundle under the key "tip".
				ToastUtils.showLong(activity, msg.getData().getString("tip"));
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		getActivity();
		// callback is null until display has run; otherwise onDismissed fires on every path that
		// dismisses, including the buttons, back key and bridge actions.
		if (callback != null) {
			callback.onDismissed();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is acted on, so one press does not go back twice; the matching
		// ACTION_UP falls through and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (webView.canGoBack()) {
				webView.goBack(); // 后退
			}else{
				this.dismiss();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Immersive flags are applied on every resume, so the bars are hidden again when the
		// dialog comes back to the foreground.
		applyFullscreen(getDialog().getWindow());
		super.onResume();
	}

	@Override  
	public void onStart() {
		super.onStart();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		// Width is a fraction of the activity display's width: half in landscape (1920 px gives
		// 960) and nine tenths in portrait (1080 px gives 972). Any other orientation keeps the
		// window's current width.
		int screenOrientation = this.getResources().getConfiguration().orientation;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.width = dm.widthPixels * 5 / 10;
		} else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			params.width = dm.widthPixels * 9 / 10;
		}
		// The panel fills the full height at the left edge with no dimming behind it, and a touch
		// outside it closes the dialog.
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.LEFT;
		params.dimAmount=0.0f;
		getDialog().getWindow().setAttributes(params);
		getDialog().setCanceledOnTouchOutside(true);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key listener is set here so that onKey sees back presses and can route them to web
		// history before the dialog closes.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setOnKeyListener(this);

		exitLayout = (LinearLayout) view.findViewById(ResUtil.getViewId(activity, "brabevel_exit_ll"));
		exitLayout.setOnClickListener(this);

		loadingLayout = (RelativeLayout) view.findViewById(ResUtil.getViewId(activity, "brabevel_rl_loading"));
		errorImage = (ImageView) view.findViewById(ResUtil.getViewId(activity, "brabevel_iv_error"));
		progressBar = (ProgressBar) view.findViewById(ResUtil.getViewId(activity, "brabevel_pb_load"));
		errorText = (TextView) view.findViewById(ResUtil.getViewId(activity, "brabevel_tv_error"));
		loadingText = (TextView) view.findViewById(ResUtil.getViewId(activity, "brabevel_tv_loading"));

		webView = (WebView) view.findViewById(ResUtil.getViewId(activity, "brabevel_wv_home"));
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
		webView.clearCache(true);// 清除缓存
		webView.clearHistory();// 清除历史记录
		// The bridge is registered before the first load so that the page can call it straight
		// away.
		webView.addJavascriptInterface(new WebJsInterface(activity, messageHandler), "android");

		final String token = PrefsStore.getString(activity, "brabevel_sdk_token");
		final String accountName = PrefsStore.getString(activity, "brabevel_sdk_account");
		final int accountSt = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
		String url = PrefsStore.getString(activity, "brabevel_red_envelope_home");
		// Unlike the user center, the saved URL is loaded as it is, with no session query; the
		// origin taken from it decides whether GETAPPKEY requests are answered.
		pageOrigin = PayActivity.originOf(url);
		webView.loadUrl(url);
		webView.setWebChromeClient(new CustomWebChromeClient());
		CustomWebViewClient webViewClient = new CustomWebViewClient();
		webViewClient.setActivity(activity);
		webViewClient.setCallback(new WebViewCallback() {

			@Override
			public void onProgress(int newProgress) {
			}

			@Override
			public void onPageStart() {
				// Every new load resets the error flag and shows the spinner panel while the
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
				// If onPageError ran during this load, the error panel stays visible instead of
				// the WebView.
				if (!hasError) {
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
}
