/*
 * Collects a name and an ID card number and checks both locally. It then sends them with the token
 * through ApiClient.realNameVerify in a background task behind a cancelable waiting dialog. On
 * success it sets the lowest bit of the stored account status and moves on through
 * showBindPhoneTipOrFinish, with a LoginResult that adds age, gender and birthday from the
 * response. A failure shows the server message, or a network error when no response came back, and
 * keeps the form open. The isForced flag affects only whether the close button is requested.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.request.RealNameRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.utils.InputValidator;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

/**
 * 实名校验
 */

public class RealNameView extends InflatedView {
    /**
     * Real-name verification: a name and an ID card number for the account given in loginResult.
     */
    public AccountActivity activity;
    public EditText nameInput, cardInput;
    public Button submitButton;
    public String token, loginMessage;
    public LoginResult loginResult;
    /**
     * When true, onAttachedToWindow passes false for the close button's visibility.
     */
    public boolean isForced;
    public TextView titleText;
    /**
     * Dialog of the verification request in flight. onResult dismisses it.
     */
    public Dialog loadingDialog;

    public RealNameView(AccountActivity activity, LoginResult loginResult, String token, boolean isForced, String loginMessage) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_realname_view"));
        this.activity = activity;
        this.loginResult = loginResult;
        this.token = token;
        this.isForced = isForced;
        this.loginMessage = loginMessage;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        // Leaving this view ends the same way as a successful verification or a skip in
        // RealNameTipView, with the original loginResult.
        activity.showBindPhoneTipOrFinish(loginMessage, loginResult);
    }

    @Override
    public void initData(Context context) {
        titleText = findViewById(ResUtil.getViewId(context, "brabevel_tv_title_desc"));
        // Appends the account name to the text the layout already holds. loginResult must be
        // non-null, since this runs from the constructor.
        titleText.setText(titleText.getText() + loginResult.accountName);
        nameInput = findViewById(ResUtil.getViewId(context, "brabevel_edt_name"));
        cardInput = findViewById(ResUtil.getViewId(context, "brabevel_edt_card"));
        submitButton = findViewById(ResUtil.getViewId(context, "brabevel_btn_real"));
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The two branches differ only in the close flag. The title string is the same.
        if (isForced) {
            activity.setTitleAndCloseVisible(ResUtil.getStringValue(getContext(), "brabevel_realname"), false);
        } else {
            activity.setTitleAndCloseVisible(ResUtil.getStringValue(getContext(), "brabevel_realname"), true);
        }
        activity.setTitleBarBackground(ResUtil.getDrawableId(getContext(), "brabevel_corner_title"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed before the id check, so leading or trailing spaces
        // never reach validation or the request.
        String name = nameInput.getText().toString().trim();
        String idCard = cardInput.getText().toString().trim();
        if (id == ResUtil.getViewId(activity, "brabevel_btn_real")) {
            // The name is checked first, and only a non-empty name leads to the ID card check. The
            // first failing check's message is toasted, so an empty name with a bad card shows
            // only the name message.
            String result = InputValidator.validateNonEmpty(name, activity);
            if (result == InputValidator.SUCCESS) {
                result = InputValidator.validateIdCard(idCard, activity);
                if (result == InputValidator.SUCCESS) {
                    submitRealName(name, idCard);
                    return;
                }
            }
            com.brabevel.sdk.util.ToastUtils.showLong(activity, result);
        }
    }

    public void submitRealName(final String name, final String id) {
        ActivityBackgroundTask<UserInfoResponse> task = new ActivityBackgroundTask<UserInfoResponse>() {
            @Override
            public UserInfoResponse doInBackground() {
                // The request carries the token passed to this view, not the account name.
                return ApiClient.getInstance(activity).realNameVerify(new RealNameRequest(name, id, token));
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(UserInfoResponse result) {
                DialogHelper.dismissDialog(loadingDialog);
                // The network error text is the default. It is replaced by the server message when
                // a response arrives with a non-OK status.
                String msg = ResUtil.getStringValue(activity, "brabevel_net_error");
                if (result != null) {
                    if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                        int accountSt = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
                        // OR keeps any other bits already stored and sets bit 0. For example, a
                        // stored 0 (as fast login writes) becomes 1, and a stored 2 becomes 3.
                        accountSt = accountSt | 1;
                        PrefsStore.putInt(activity, "brabevel_sdk_account_st", accountSt);
                        // The openId and account name are kept from loginResult. Age, gender and
                        // birthday come from the verification response.
                        activity.showBindPhoneTipOrFinish(loginMessage, new LoginResult(loginResult.openId, loginResult.accountName, result.getAge(), result.getGender(), result.getBirthday()));
                        // Returning skips the error toast. On failure the form stays open, so the
                        // user can correct it and submit again.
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
        // If the user cancels the waiting dialog, the task is cancelled and onCancelled does
        // nothing further.
        loadingDialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }
}
