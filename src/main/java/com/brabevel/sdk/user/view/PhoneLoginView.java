/*
 * Entry screen for phone login: the user types a phone number to get an SMS code, switches to
 * account-and-password login, or takes one-key login with no input. The next button validates the
 * number and pushes VerifyCodeView with pushView, and the account layout pushes AccountLoginView.
 * One-key login runs ApiClient.oneKeyLogin in an ActivityBackgroundTask behind a cancelable
 * waiting dialog. On success it writes the returned account through AccountService and PrefsStore,
 * replaces the screen with FastRegisterView and reports a registration to each conversion tracker
 * that is set. A failure shows the server message, or a network error when no response came back.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.user.utils.InputValidator;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

/**
 * 手机号代码 一键登录,快速注册
 */

public class PhoneLoginView extends InflatedView {
    public AccountActivity activity;
    public RelativeLayout fastLoginLayout, userLoginLayout;
    public Button nextButton;
    public EditText phoneInput;
    /**
     * Number to prefill, given by the caller. Null or empty leaves the field blank.
     */
    public String phone;
    /**
     * Waiting dialog of the one-key request in flight. onResult dismisses it, and cancelling it
     * cancels the task.
     */
    public Dialog loadingDialog;

    public PhoneLoginView(AccountActivity activity, String phone) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_phonelogin_view"));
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
        phoneInput = findViewById(ResUtil.getViewId(context, "brabevel_edt_phone"));
        nextButton = findViewById(ResUtil.getViewId(context, "brabevel_btn_next"));
        nextButton.setOnClickListener(this);
        fastLoginLayout = findViewById(ResUtil.getViewId(context, "brabevel_rl_fast"));
        fastLoginLayout.setOnClickListener(this);
        userLoginLayout = findViewById(ResUtil.getViewId(context, "brabevel_rl_user"));
        userLoginLayout.setOnClickListener(this);
        // TextUtils.isEmpty covers both null and "", so either one skips the prefill.
        if (!TextUtils.isEmpty(this.phone)) {
            phoneInput.setText(phone);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so the title and the visible close button are set again whenever
        // this view returns to the window.
        activity.setTitleAndCloseVisible(ResUtil.getStringValue(getContext(), "brabevel_account_login_phone"), true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getViewId(activity, "brabevel_rl_fast")) {
            fastLogin();
        } else if (id == ResUtil.getViewId(activity, "brabevel_rl_user")) {
            AccountLoginView view = new AccountLoginView(activity);
            activity.pushView(view);
        } else if (id == ResUtil.getViewId(activity, "brabevel_btn_next")) {
            // Reads the current field text, which may differ from the prefilled phone field. The
            // local name shadows that field.
            String phone = phoneInput.getText().toString();
            String result = InputValidator.validatePhone(phone, activity);
            // validatePhone returns InputValidator.SUCCESS for a valid number and otherwise a
            // message, which is shown as a toast while the view stays put.
            if (result != InputValidator.SUCCESS) {
                com.brabevel.sdk.util.ToastUtils.showLong(activity, result);
                return;
            }
            VerifyCodeView view = new VerifyCodeView(activity, phone);
            activity.pushView(view);
        }
    }

    private void fastLogin() {
        // onResult treats a null response as a network error and a non-OK status as the server's
        // message.
        ActivityBackgroundTask<AccountResponse> task = new ActivityBackgroundTask<AccountResponse>() {
            @Override
            public AccountResponse doInBackground() {
                return ApiClient.getInstance(activity).oneKeyLogin(new AppInfoParams(activity));
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(AccountResponse result) {
                DialogHelper.dismissDialog(loadingDialog);
                String msg = ResUtil.getStringValue(activity, "brabevel_net_error");
                if (result != null) {
                    // Only STATUS_OK counts as success. Any other status falls through to a toast
                    // of the response's getMsg.
                    if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                        // The account type is saved as 0 (not a phone account) here, while the SMS
                        // path in VerifyCodeView saves 1 (phone account). Everything is written to
                        // PrefsStore before the view changes, so the next view can read it.
                        AccountService.saveAccount(activity, result.getOpenId(), result.getAccountName(), result.getPassword(), 0, result.getToken());
                        PrefsStore.putString(activity, "brabevel_sdk_home", result.getHomeUrl());
                        PrefsStore.putString(activity, "brabevel_red_envelope_home", result.getRedPackageUrl());
                        PrefsStore.putString(activity, "brabevel_sdk_token", result.getToken());
                        PrefsStore.putInt(activity, "brabevel_sdk_account_st", 0);
                        PrefsStore.putString(activity, "brabevel_sdk_account", result.getAccountName());
                        PrefsStore.putString(activity, "brabevel_sdk_openid", result.getOpenId());
                        PrefsStore.putBoolean(activity, "brabevel_need_online_heart", result.isNeedOnlineHeart());
                        PrefsStore.putInt(activity, "brabevel_online_heart_interval", result.getOnlineHeartInterval());
                        FastRegisterView view = new FastRegisterView(activity, result);
                        activity.showAsRoot(view);
                        // Each tracker is reported only when ConversionTracker holds one, so a
                        // missing tracker is skipped without error.
                        GdtTracker gdtLoginTracker = ConversionTracker.getInstance().getGdtTracker();
                        if (null != gdtLoginTracker) {
                            gdtLoginTracker.reportRegister();
                        }
                        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
                        if (null != toutiaoTracker) {
                            toutiaoTracker.reportRegister();
                        }
                        // Returning here skips the error toast below.
                        return;
                    }
                    msg = result.getBaseResponse().getMsg();
                }
                com.brabevel.sdk.util.ToastUtils.showLong(activity, msg);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
        task.execute();
        // The dialog is shown after the task starts, and cancelling it calls task.cancel.
        loadingDialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }
}
