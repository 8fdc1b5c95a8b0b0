/*
 * Automatic login for the SDK. loginWithSavedAccount logs in the first stored account by its
 * token, or falls back to one-step guest registration when none is stored. Both paths run the
 * network call on an ActivityBackgroundTask behind a cancelable dialog held in the shared dialog
 * field. On a STATUS_OK response they persist the account through AccountService and PrefsStore,
 * hand a LoginResult to the callback and set the user id on each available conversion tracker. A
 * failed response or a cancelled dialog ends in callback.onCancel. The report methods send
 * LoginConfig events to BrabevelSdk with fixed server and channel ids.
 */
package com.brabevel.sdk.user.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brabevel.sdk.LoginConfig;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.user.request.TokenRequest;
import com.brabevel.sdk.user.request.UserInfo;
import com.brabevel.sdk.user.request.UserInfoResponse;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;

import java.util.ArrayList;

/**
 * 默认自动注册
 */
public class LoginManager {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls get the same
	 * object.
	 */
	public static LoginManager instance;
	/**
	 * Waiting dialog of the most recent login call; either task's onResult dismisses whatever this
	 * refers to when the result arrives.
	 */
	public Dialog dialog;

	public synchronized static LoginManager getInstance() {
		if (null == instance) {
			instance = new LoginManager();
			return instance;
		}
		return instance;
	}

	public void loginWithSavedAccount(final Activity activity, final SdkCallback callback) {
		ArrayList<UserInfo> accounts = AccountService.getAccounts(activity);
		// Only the first stored account is tried; an empty list means nothing is saved and
		// triggers guest registration.
		if (accounts.size() > 0) {
			this.loginWithAccount(activity, callback, accounts.get(0));
		} else {
			this.loginAsGuest(activity, callback);
		}

	}

	public void loginWithAccount(final Activity activity, final SdkCallback callback, final UserInfo account) {
		// A null response is treated as a network error, and a non-OK status shows the server's
		// message instead; both end with a toast and callback.onCancel.
		final ActivityBackgroundTask<UserInfoResponse> task = new ActivityBackgroundTask<UserInfoResponse>() {
			@Override
			public void onResult(UserInfoResponse r) {
				DialogHelper.dismissDialog(dialog);
				String msg = ResUtil.getStringValue(activity, "brabevel_net_error");
				if (r != null) {
					if (r.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
						// Re-saves the account with the open id and fresh token from the server,
						// keeping the stored name, password and type.
						AccountService.saveAccount(activity, r.getOpenId(), account.accountName, account.password,
								account.accountType, r.getToken());
						PrefsStore.saveAccount(activity, r, account.accountName);
						
						callback.onFailure(new LoginResult(account.openId, account.accountName,r.getAge(),r.getGender(),r.getBirthday()));
						// Either tracker may be absent from ConversionTracker, so each is
						// null-checked before the open id is set.
						GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
						if (gdtTracker != null) {
							gdtTracker.setUserId(r.getOpenId());
						}
						ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
						if (toutiaoTracker != null) {
							toutiaoTracker.setUserId(r.getOpenId());
						}
						// Returning here skips the error toast and onCancel below.
						return;
					}else
						msg=r.getBaseResponse().getMsg();

				}
				 ToastUtils.showLong(activity, msg);
				callback.onCancel();
			}

			@Override
			public UserInfoResponse doInBackground() {

				// Authenticates with the token saved for this account, not the password.
				return ApiClient.getInstance(activity).tokenLogin(new TokenRequest(activity, account.token));
			}

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			public void onCancelled() {

			}

		};
		// The task starts before the dialog is created; cancelling the dialog cancels the task and
		// reports onCancel to the caller.
		task.execute();
		dialog = DialogHelper.showAutoLoginDialog(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
				callback.onCancel();
			}
		});
	}

	/**
	 * Sends a rolecreate event that uses the open id as both user and account id, with server 001
	 * and channel 1.
	 */
	public void reportRoleCreate(Activity activity, String userId) {
		LoginConfig config = new LoginConfig();
		config.setEvent("rolecreate");

		config.setUserId(userId);
		config.setAccountId(userId);
		config.setServerId("001");
		config.setChannelId("1");
		BrabevelSdk.getInstance().loginWithContext(activity, config);
	}

	public void reportLevelUp(Context context, int level) {

		// Reads the open id stored under brabevel_sdk_openid, a key loginAsGuest writes, and
		// attaches the level to a levelup event.
		String userId = PrefsStore.getString(context, "brabevel_sdk_openid");
		LoginConfig config = new LoginConfig();
		config.setEvent("levelup");
		config.setUserId(userId);
		config.setAccountId(userId);
		config.setServerId("001");
		config.setChannelId("1");
		config.setLevel(level);
		BrabevelSdk.getInstance().switchAccount(context, config);
	}

	/**
	 * Builds the same fields as reportLevelUp but takes any event name and sets no level.
	 */
	public void reportEvent(Context context, String event) {

		String userId = PrefsStore.getString(context, "brabevel_sdk_openid");
		LoginConfig config = new LoginConfig();
		config.setEvent(event);
		config.setUserId(userId);
		config.setAccountId(userId);
		config.setServerId("001");
		config.setChannelId("1");
		BrabevelSdk.getInstance().loginAgain(context, config);
	}

	/**
	 * Asks the server to create an account in one step. The server chooses the name and password,
	 * which are stored as account type 0, so a later loginWithSavedAccount can find them.
	 */
	public void loginAsGuest(final Activity activity, final SdkCallback callback) {
		ActivityBackgroundTask<AccountResponse> task = new ActivityBackgroundTask<AccountResponse>() {

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			public void onResult(AccountResponse r) {
				DialogHelper.dismissDialog(dialog);
				String msg = ResUtil.getStringValue(activity, "brabevel_net_error");
				if (r != null) {
					if (r.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
						AccountService.saveAccount(activity, r.getOpenId(), r.getAccountName(), r.getPassword(), 0,
								r.getToken());
						// Stores the home and red-envelope URLs, token, name, open id, user status
						// and online heartbeat settings in PrefsStore.
						PrefsStore.putString(activity, "brabevel_sdk_home", r.getHomeUrl());
						PrefsStore.putString(activity, "brabevel_red_envelope_home", r.getRedPackageUrl());
						PrefsStore.putString(activity, "brabevel_sdk_token", r.getToken());
						PrefsStore.putInt(activity, "brabevel_sdk_account_st", 0);					
						
						PrefsStore.putString(activity, "brabevel_sdk_account", r.getAccountName());
						PrefsStore.putString(activity, "brabevel_sdk_openid", r.getOpenId());
						PrefsStore.putInt(activity, "brabevel_sdk_account_st", r.getUserStatus());
					
						PrefsStore.putBoolean(activity, "brabevel_need_online_heart",
								r.isNeedOnlineHeart());
						PrefsStore.putInt(activity, "brabevel_online_heart_interval",
								r.getOnlineHeartInterval());

			
						callback.onFailure(new LoginResult(r.getOpenId(), r.getAccountName()));
						// Only the registration path does this: a rolecreate report plus a
						// register event on each available tracker.
						reportRoleCreate(activity, r.getOpenId());

						GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
						if (gdtTracker != null) {
							gdtTracker.setUserId(r.getOpenId());
							gdtTracker.reportRegister();
						}

						ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
						if (toutiaoTracker != null) {
							toutiaoTracker.setUserId(r.getOpenId());
							toutiaoTracker.reportRegister();
						}

						return;
					} else
						msg=r.getBaseResponse().getMsg();
				}
				ToastUtils.showLong(activity, msg);
				callback.onCancel();

			}

			@Override
			public AccountResponse doInBackground() {

				return ApiClient
						.getInstance(activity)
						.oneKeyLogin(new AppInfoParams(activity));

			}

			@Override
			public void onCancelled() {

			}

		};
		task.execute();
		// Wired the same way as in loginWithAccount, but uses the plain cancelable waiting dialog.
		dialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
				callback.onCancel();
			}
		});
	}

}
