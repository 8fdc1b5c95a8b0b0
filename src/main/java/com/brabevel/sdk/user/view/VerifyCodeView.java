/*
 * Second step of phone login: it requests an SMS code for the given number as soon as the view is
 * built and runs a 60-second countdown that locks the resend label. The user enters a code into
 * VerifyView, and the login button accepts it only at VerifyView.CODE_LENGTH characters and sends
 * it with the number through ApiClient.phoneLogin. On success the account is saved with
 * AccountService and PrefsStore, and the activity moves to showAccountView with a LoginResult
 * built from the response and the number. Code requests and logins each run in an
 * ActivityBackgroundTask. resendTimer is shared by the label, the click handler and the failure
 * branch of getCode.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.PhoneCodeVerifyRequest;
import com.brabevel.sdk.user.request.PhoneRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.widget.VerifyView;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

/**
 * 手机号代码 验证码
 */

public class VerifyCodeView extends InflatedView {
    public AccountActivity activity;
    public VerifyView codeInput;
    public TextView resendText, phoneText;
    public Button loginButton;
    /**
     * Created once in initData and restarted on every resend. It sets the resend label's text and
     * whether it can be clicked.
     */
    public ResendTimer resendTimer;
    public String phone;
    public Dialog loadingDialog;

    public VerifyCodeView(AccountActivity activity, String phone) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_phoneverify_view"));
        this.activity = activity;
        this.phone = phone;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
        codeInput = findViewById(ResUtil.getViewId(context, "brabevel_verify_view"));
        codeInput.setOnClickListener(this);
        resendText = findViewById(ResUtil.getViewId(context, "brabevel_tv_time"));
        resendText.setOnClickListener(this);
        phoneText = findViewById(ResUtil.getViewId(context, "brabevel_tv_phone"));
        phoneText.setText(phone);
        loginButton = findViewById(ResUtil.getViewId(context, "brabevel_btn_login"));
        loginButton.setOnClickListener(this);
        // The first code is requested at construction, and the countdown starts right after,
        // running 60 s in total with 1 s ticks.
        getCode();
        resendTimer = new ResendTimer(60 * 1000, 1000);
        resendTimer.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleAndCloseVisible("", true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getViewId(activity, "brabevel_verify_view")) {
            // Tapping the code area hands input to VerifyView through requestInput.
            codeInput.requestInput();
        } else if (id == ResUtil.getViewId(activity, "brabevel_tv_time")) {
            // A new code is requested, and restarting the timer locks the label again for
            // another 60 seconds.
            getCode();
            resendTimer.start();
        } else if (id == ResUtil.getViewId(activity, "brabevel_btn_login")) {
            // Any length other than VerifyView.CODE_LENGTH, shorter or longer, is refused locally
            // with the code error toast and never sent.
            if (codeInput.getContent().length() != VerifyView.CODE_LENGTH) {
                com.brabevel.sdk.util.ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_vcode_error"));
                return;
            }
            verifyCode(codeInput.getContent());
        }
    }

    private void verifyCode(final String code) {
        ActivityBackgroundTask<UserInfoResponse> task = new ActivityBackgroundTask<UserInfoResponse>() {
            @Override
            public UserInfoResponse doInBackground() {
                return ApiClient.getInstance(activity).phoneLogin(new PhoneCodeVerifyRequest(activity, phone, code));
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(UserInfoResponse result) {
                DialogHelper.dismissDialog(loadingDialog);
                // The default text is the code error, not a network error, so a null response
                // reads as a bad code. A non-OK status shows the server's message instead.
                String msg = ResUtil.getStringValue(activity, "brabevel_vcode_error");
                if (result != null) {
                    if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                        // The phone number is stored as the account name with an empty password
                        // and account type 1 (phone account). The fast-login path uses type 0.
                        AccountService.saveAccount(activity, result.getOpenId(), phone, "", 1, result.getToken());
                        PrefsStore.saveAccount(activity, result, phone);
                        // The server's message from the success response is passed on as the login
                        // message.
                        activity.showAccountView(result.getBaseResponse().getMsg(), new LoginResult(result.getOpenId(), phone, result.getAge(), result.getGender(), result.getBirthday()));
                        return;
                    }
                    msg = result.getBaseResponse().getMsg();
                }
                // Errors here use VerifyToast with a long duration rather than ToastUtils.
                VerifyToast verifyToast = new VerifyToast(activity, msg);
                verifyToast.setDuration(Toast.LENGTH_LONG);
                verifyToast.show();
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        task.execute();
        // Only verifyCode shows a waiting dialog. getCode runs without one.
        loadingDialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }

    private void getCode() {
        ActivityBackgroundTask<StatusResponse> task = new ActivityBackgroundTask<StatusResponse>() {
            @Override
            public StatusResponse doInBackground() {
                return ApiClient.getInstance(activity).sendSmsCode(new PhoneRequest(activity, phone));
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(StatusResponse result) {
                // A null or non-OK response counts as a failed send.
                if (result != null && result.getStatus() == StatusResponse.STATUS_OK) {
                    com.brabevel.sdk.util.ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_getvcode_suc"));
                } else {
                    // Calling onFinish directly resets the label to the resend text and makes it
                    // clickable, and cancel stops further ticks. The user can then ask again at
                    // once instead of waiting out the 60 s.
                    resendTimer.onFinish();
                    resendTimer.cancel();
                    com.brabevel.sdk.util.ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_getvcode_fail"));
                }
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        task.execute();
    }

    /**
     * Countdown for the resend label: it cannot be clicked while the timer ticks and becomes
     * clickable again at the end.
     */
    public class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendText.setText(ResUtil.getStringValue(activity, "brabevel_onetime"));
            resendText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendText.setClickable(false);
            // Integer division truncates, so 45800 ms left shows "45s".
            resendText.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
