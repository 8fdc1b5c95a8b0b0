/*
 * Login-type chooser page inside AccountActivity, offering three ways in: one-key registration,
 * phone login and username login. initData finds the three row layouts and sends each row's clicks
 * to onClick, which matches the clicked id against the same resource names. The phone and username
 * rows push new pages. The one-key row runs a background request behind a cancelable waiting
 * dialog. On success it stores the returned account and session values, then shows the generated
 * credentials; a null result or non-OK status ends in a toast and leaves this page in place.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;

public class AccountMainView extends InflatedView {
    private AccountActivity activity;
    private LinearLayout fastLoginLayout; //  一键登录布局
    private LinearLayout phoneLoginLayout; // 手机登录布局
    private LinearLayout userLoginLayout; // 用户名登录布局

    private Dialog loadingDialog;

    public AccountMainView(final AccountActivity activity) {
        // The superclass inflates a layout found by resource name, so initData can only run after
        // super returns, when findViewById can see the rows.
        super(activity, ResUtil.getLayoutId(activity, "brabevel_account_main_view"));
        this.activity = activity;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
        // Each row gets this view as its click listener, which is what lets onClick receive it; a
        // row left without one would do nothing.
        fastLoginLayout = (LinearLayout) this.findViewById(ResUtil.getViewId(context, "brabevel_ll_fast"));
        fastLoginLayout.setOnClickListener(this);
        phoneLoginLayout = (LinearLayout) this.findViewById(ResUtil.getViewId(context, "brabevel_ll_phone"));
        phoneLoginLayout.setOnClickListener(this);
        userLoginLayout = (LinearLayout) this.findViewById(ResUtil.getViewId(context, "brabevel_ll_user"));
        userLoginLayout.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title bar belongs to the activity and the other pages also set it, so this page sets
        // its own title each time it is attached.
        activity.setTitleText(ResUtil.getStringValue(getContext(),
                "brabevel_account_login_type"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by name on every click rather than cached; a click from any other view
        // matches no branch and has no effect.
        if (id == ResUtil.getViewId(activity, "brabevel_ll_fast")) {    //  一键登录按钮点击事件
            doFastLogin();
        } else if (id == ResUtil.getViewId(activity, "brabevel_ll_phone")) {    //  手机登录按钮点击事件
            // The empty string opens the phone page with no number filled in; AccountSelectView
            // passes a saved phone number here instead.
            activity.pushView(new PhoneLoginView(activity, ""));
        } else if (id == ResUtil.getViewId(activity, "brabevel_ll_user")) {    //  用户名登录按钮点击事件
            activity.pushView(new AccountLoginView(activity));
        }
    }

    /**
     * Runs the one-key request off the main thread and shows a waiting dialog; onResult closes
     * that dialog before handling the outcome. onCancelled is empty, so cancelling shows no toast
     * and moves to no page.
     */
    private void doFastLogin() {

        final ActivityBackgroundTask<AccountResponse> task = new ActivityBackgroundTask<AccountResponse>() {

            @Override
            public AccountResponse doInBackground() {
                return ApiClient.getInstance(activity).oneKeyLogin(new AppInfoParams(activity));
            }

            @Override
            public void onResult(AccountResponse result) {
                DialogHelper.dismissDialog(loadingDialog);

                // This default message survives only when the result is null; a non-OK status
                // replaces it with the server's own message.
                String message = ResUtil.getStringValue(activity, "brabevel_net_error");
                if (result != null) {
                    if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                        // Type 0 marks a non-phone account, so AccountSelectView later shows it
                        // with the user icon and sends it to AccountLoginView if its token login
                        // fails.
                        AccountService.saveAccount(activity, result.getOpenId(), result.getAccountName(), result.getPassword(), 0, result.getToken());

                        PrefsStore.putString(activity, "brabevel_sdk_home", result.getHomeUrl());
                        PrefsStore.putString(activity, "brabevel_red_envelope_home", result.getRedPackageUrl());
                        PrefsStore.putString(activity, "brabevel_sdk_token", result.getToken());
                        // The status key is written twice; the later write with
                        // result.getUserStatus() is the value that stays stored.
                        PrefsStore.putInt(activity, "brabevel_sdk_account_st", 0);
                        PrefsStore.putString(activity, "brabevel_sdk_account", result.getAccountName());
                        PrefsStore.putString(activity, "brabevel_sdk_openid", result.getOpenId());
                        PrefsStore.putInt(activity, "brabevel_sdk_account_st", result.getUserStatus());

                        // 配置心跳
                        PrefsStore.putBoolean(activity, "brabevel_need_online_heart", result.isNeedOnlineHeart());
                        PrefsStore.putInt(activity, "brabevel_online_heart_interval", result.getOnlineHeartInterval());

                        // The return below skips the toast, which serves only the null and non-OK
                        // paths.
                        activity.showAsRoot(new FastRegisterView(activity, result));
                        // Either tracker can be null, so each is checked on its own; register is
                        // reported only after a successful one-key call.
                        core.tracking.api.GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
                        if (gdtTracker != null) {
                            gdtTracker.reportRegister();
                        }

                        core.tracking.api.ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
                        if (toutiaoTracker != null) {
                            toutiaoTracker.reportRegister();
                        }
                        return;
                    } else {
                        message = result.getBaseResponse().getMsg();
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
        };
        // The dialog is created after execute. Its cancel listener holds this final task, so
        // cancelling the dialog stops exactly this request.
        task.execute();
        loadingDialog = DialogHelper.showCancelableWaitingDialog(activity, new
                DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        task.cancel();
                    }
                });
    }
}
