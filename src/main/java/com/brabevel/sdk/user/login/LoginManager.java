/*
 * Static entry points for login reporting, token refresh, logout and the logged-in check, built on
 * the brabevel_sdk_openid and brabevel_sdk_token values in PrefsStore. loginWithExtras and
 * refreshToken copy the stored openid and token, plus the role and server fields from LoginConfig,
 * into a RoleRequest. They send it through ApiClient on a new background thread. refreshToken also
 * writes back a returned token and reports through Callback, and fetchWechatAppId stores a server
 * config value in the same way.
 */
package com.brabevel.sdk.user.login;

import android.content.Context;

import com.brabevel.sdk.LoginConfig;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.user.request.AppIdRequest;
import com.brabevel.sdk.user.request.RoleRequest;
import com.brabevel.sdk.user.request.SessionResponse;
import com.brabevel.sdk.user.request.WechatAppIdResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 * SDK功能管理类
 */
public class LoginManager {

	/**
	 * <p>
	 * 登录上报，不带扩展信息 <br>
	 *
	 * @param context
	 *            : Android Context <br>
	 * @param config
	 *            : 登录配置信息 <br>
	 */
	public static void login(Context context, LoginConfig config) {

		// Same as loginWithExtras with no extra map, so the request's extraMap stays null.
		loginWithExtras(context, config, null);

	}

	/**
	 * <p>
	 * 功能描述 登出，清除保存的登录信息<br>
	 * <br>
	 *
	 * @param context
	 *            : Android Context <br>
	 *
	 */
	public static void logout(Context context) {
		// Clears PrefsStore through clearAll; the saved accounts in the SQLite table are not
		// touched here.
		PrefsStore.clearAll(context);
	}

	/**
	 * <p>
	 * 自定义扩展信息登录接口
	 * <br>
	 *
	 * @param context
	 *            : Android Context <br>
	 * @param config
	 *            : 登录配置信息 <br>
	 * @param extraInfoMap
	 *            : 自定义扩展信息<br>
	 */
	public static void loginWithExtras(Context context, LoginConfig config,
			HashMap<String, String> extraInfoMap) {

		// Read on the caller's thread before the worker starts, so the request carries the values
		// present at call time.
		final String openId = PrefsStore.getString(context,
				"brabevel_sdk_openid");
		final String token = PrefsStore
				.getString(context, "brabevel_sdk_token");
		final RoleRequest roleRequest = new RoleRequest();

		roleRequest
				.setEventName(config.getEventName());
		roleRequest.setOpenId(openId);
		roleRequest.setToken(token);
		roleRequest.setRoleId(config.getRoleId());
		roleRequest
				.setRoleName(config.getRoleName());
		roleRequest
				.setServerId(config.getServerId());
		roleRequest.setServerName(config.getServerName());
		roleRequest.setLevel(config.getLevel());

		// new JSONObject(Map) builds an object from the map, and its string form goes into
		// extraMap. Any failure is swallowed, which leaves extraMap unset while the report is
		// still sent.
		if (extraInfoMap != null) {
			try {
				roleRequest.setExtraMap(new JSONObject(extraInfoMap).toString());
			} catch (Exception e) {

			}
		}

		// Each call starts a fresh thread, so the network call stays off the caller's thread; the
		// result of reportInit is ignored and nothing signals completion.
		Thread thread = new Thread() {
			@Override
			public void run() {
				ApiClient.getInstance(context).reportInit(roleRequest);

			}
		};

		thread.start();
	}

	/**
	 * <p>
	 * 功能描述 刷新登录的token <br>
	 * <br>
	 *
	 * @param context
	 *            : Android Context <br>
	 * @param config
	 *            : 登录配置信息 <br>
	 * @param callback
	 *            :登录回调 <br>
	 */
	public static void refreshToken(final Context context,
			LoginConfig config, final Callback callback) {

		// Read before the worker starts, exactly as in loginWithExtras; this request never sets
		// extraMap.
		final String openId = PrefsStore.getString(context,
				"brabevel_sdk_openid");
		final String token = PrefsStore
				.getString(context, "brabevel_sdk_token");

		final RoleRequest roleRequest = new RoleRequest();
		roleRequest
				.setEventName(config.getEventName());
		roleRequest.setOpenId(openId);
		roleRequest.setToken(token);
		roleRequest.setRoleId(config.getRoleId());
		roleRequest
				.setRoleName(config.getRoleName());
		roleRequest
				.setServerId(config.getServerId());
		roleRequest.setServerName(config.getServerName());
		roleRequest.setLevel(config.getLevel());
		Thread thread = new Thread() {
			@Override
			public void run() {
				// A null response, or any status other than STATUS_OK, goes to onFailure.
				SessionResponse sessionResponse = ApiClient.getInstance(
						context).roleLogin(roleRequest);
				if (sessionResponse != null
						&& sessionResponse.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
					//刷新token保存
					String newToken = sessionResponse.getToken();
					// A null or blank new token keeps the stored one, yet onSuccess is still
					// called.
					if (newToken != null && newToken.trim().length() != 0) {
						PrefsStore.putString(context, "brabevel_sdk_token",
								newToken);
					}
					// Both callbacks run on this worker thread, not on the caller's thread.
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		};

		thread.start();
		
	}

	/**
	 * 登录回调
	 */
	public interface Callback {
		public void onSuccess();

		public void onFailure();
	}

	/**
	 * 获取微信APPID并保存
	 */
	public static void fetchWechatAppId(final Context context) {

		// Stores the returned value under brabevel_weixin_appid only on STATUS_OK; on failure the
		// previously stored value stays as it was.
		Thread thread = new Thread() {
			@Override
			public void run() {

				AppIdRequest appIdRequest = new AppIdRequest(context);

				WechatAppIdResponse wechatAppIdResponse = ApiClient
						.getInstance(context).getGameConfig(appIdRequest);
				if (wechatAppIdResponse != null
						&& wechatAppIdResponse.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
					PrefsStore.putString(context,
							"brabevel_weixin_appid",
							wechatAppIdResponse.getWechatAppId());
				} 
			}
		};

		thread.start();
	}

	/**
	 * <p>
	 * 检查登入状态
	 * <br>
	 *
	 * @param context
	 *            : Android Context <br>
	 */
	public static boolean isLoggedIn(Context context) {
		final String openId = PrefsStore.getString(context,
				"brabevel_sdk_openid");

		// Logged in means a non-empty stored openid; the token is not checked.
		return openId != null && openId.length() > 0;
	}
}
