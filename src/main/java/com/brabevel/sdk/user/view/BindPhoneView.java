/*
 * Phone-binding page shown after a login. It holds that login's result, token and message, so it
 * can finish the login whether or not a phone gets bound. The user first requests an SMS code,
 * which locks the code button for 60 seconds, then submits phone and code. Both buttons check
 * input through InputValidator and toast the validator's message when a check fails. A successful
 * bind sets a bit in the stored account status and finishes with the account; closing the page
 * finishes the same way without binding.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.request.PhoneCodeRequest;
import com.brabevel.sdk.user.request.PhoneRequest;
import com.brabevel.sdk.user.utils.InputValidator;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;

public class BindPhoneView extends InflatedView {

	private AccountActivity activity;
	private LoginResult credential;
	private TextView descText;
	private EditText phoneEdit;
	private EditText codeEdit;
	private Button getCodeButton;
	private Button bindButton;
	private String token;
	private String loginMessage;
	private VerifyCountDownTimer countDownTimer;

	private Dialog loadingDialog;

	public BindPhoneView(AccountActivity activity, LoginResult credential,
			String token, String loginMessage) {
		super(activity, ResUtil.getLayoutId(activity, "brabevel_bindphone_view"));
		this.activity = activity;
		this.credential = credential;
		this.token = token;
		this.loginMessage = loginMessage;
		initData(activity);
	}

	@Override
	public void onCloseClicked() {
		activity.onBackPressed();
		// Back runs first and then the activity finishes with the saved login, so skipping the
		// bind still completes the login.
		activity.finishWithAccount(loginMessage, credential);
	}

	@Override
	public void initData(Context context) {
		descText = (TextView) this.findViewById(ResUtil.getViewId(context,
				"brabevel_tv_title_desc"));
		// The account name is appended to the description text the layout already holds.
		descText.setText(descText.getText() + credential.accountName);
		phoneEdit = (EditText) this.findViewById(ResUtil.getViewId(context,
				"brabevel_edt_phone"));
		codeEdit = (EditText) this.findViewById(ResUtil.getViewId(context,
				"brabevel_edt_code"));
		getCodeButton = (Button) this.findViewById(ResUtil.getViewId(context,
				"brabevel_bt_getverify"));
		getCodeButton.setOnClickListener(this);
		bindButton = (Button) this.findViewById(ResUtil.getViewId(context,
				"brabevel_btn_bind"));
		bindButton.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		activity.setTitleAndCloseVisible(
				ResUtil.getStringValue(getContext(), "brabevel_account_bindphone"), true);
		activity.setTitleBarBackground(ResUtil.getDrawableId(getContext(), "brabevel_corner_title"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops later ticks and the final onFinish from touching the button after the page is
		// gone; the null check covers a page where no code was ever requested.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both fields are read and trimmed on every click, even for a view that matches neither
		// id.
		String phone = phoneEdit.getText().toString().trim();
		String verifyCode = codeEdit.getText().toString().trim();
		String validateResult = null;
		if (id == ResUtil.getViewId(activity, "brabevel_bt_getverify")) {
			validateResult = InputValidator.validatePhone(phone, activity);
			if (validateResult == InputValidator.SUCCESS) {
				// 60000 ms with 1000 ms ticks: the button counts down from about 60s in whole
				// seconds, then onFinish unlocks it. The countdown starts before the request so
				// the button locks at once, and sendVerifyCode undoes this if the send fails.
				countDownTimer = new VerifyCountDownTimer(60000, 1000);
				countDownTimer.start();
				sendVerifyCode(phone);
			} else {
				ToastUtils.showLong(activity, validateResult);
			}
		} else if (id == ResUtil.getViewId(activity, "brabevel_btn_bind")) {
			validateResult = InputValidator.validatePhone(phone, activity);
			// The phone is checked before the code, so only the first failing message is shown.
			if (validateResult == InputValidator.SUCCESS) {
				validateResult = InputValidator.validateVerifyCode(verifyCode,
						activity);
				if (validateResult == InputValidator.SUCCESS) {
					bindPhone(phone, verifyCode);
				} else {
					ToastUtils.showLong(activity, validateResult);
				}
			} else {
				ToastUtils.showLong(activity, validateResult);
			}
		}
	}

	private void bindPhone(final String phone, final String verifyCode) {
		// This uses a plain waiting dialog rather than the cancelable one, and the task is not
		// kept, so a bind request cannot be cancelled from this page.
		loadingDialog = DialogHelper.showWaitingDialog(activity);
		new ActivityBackgroundTask<StatusResponse>() {

			@Override
			public StatusResponse doInBackground() {
				return ApiClient.getInstance(activity).bindPhone(
						new PhoneCodeRequest(phone, verifyCode, token));
			}

			@Override
			public void onResult(StatusResponse result) {
				DialogHelper.dismissDialog(loadingDialog);

				String message = ResUtil.getStringValue(activity,
						"brabevel_net_error");
				if (result != null) {
					if (result.getStatus() == StatusResponse.STATUS_OK) {
						// 手机已绑定标志位
						int flag = 2;
						// OR keeps any bits already set: a stored status of 1 becomes 3, and a
						// status already holding 2 stays as it is, so binding again changes
						// nothing.
						PrefsStore.putInt(activity, "brabevel_sdk_account_st",
								PrefsStore.getInt(activity,
										"brabevel_sdk_account_st") | flag);
						// Finishes with the login message and result passed in, not with anything
						// from the bind response.
						activity.finishWithAccount(loginMessage, credential);
						return;
					} else {
						message = result.getMsg();
					}
				}

				ToastUtils.showLong(activity, message);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		}.execute();
	}

	private class VerifyCountDownTimer extends CountDownTimer {

		public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setBackgroundResource(ResUtil.getDrawableId(activity,
					"brabevel_green_select"));
			getCodeButton.setText(ResUtil.getStringValue(activity,
					"brabevel_account_phone_vcode_get"));
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick locks the button again and shows the whole seconds left; with 42600 ms
			// remaining it reads 42s, because the division truncates.
			getCodeButton.setBackgroundColor(ResUtil.
					getColor(activity, "brabevel_light_green"));
			getCodeButton.setClickable(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "s");
		}
	}

	private void sendVerifyCode(final String phone) {
		new ActivityBackgroundTask<StatusResponse>() {

			@Override
			public StatusResponse doInBackground() {
				return ApiClient.getInstance(activity).sendSmsCode(new PhoneRequest(activity, phone));
			}

			@Override
			public void onResult(StatusResponse result) {
				// Only failure is handled here; a successful send leaves the countdown running.
				if (result == null || result.getStatus() != StatusResponse.STATUS_OK) {
					// as VerifyCodeView: the button is free again at once, and the failure is shown
					countDownTimer.onFinish();
					// cancel stops the remaining ticks, which would otherwise lock the button
					// again on the next second.
					countDownTimer.cancel();
					ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_getvcode_fail"));
				}
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		}.execute();
	}
}
