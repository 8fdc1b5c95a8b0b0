/*
 * Shows a prompt after login that offers to bind a phone number or skip it, and keeps the login
 * result, token and message only to hand them on. Binding replaces the screen with BindPhoneView
 * through showAsRoot, and skipping ends the flow at once with finishWithAccount.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.util.ResUtil;

/**
 * 提示绑定手机号，可选择跳过
 */

public class BindPhoneTipView extends InflatedView {
    public AccountActivity activity;
    public Button toBindButton, skipButton;
    public LoginResult loginResult;
    public String loginMessage;
    /**
     * Not read here except to pass on to BindPhoneView.
     */
    public String token;

    public BindPhoneTipView(AccountActivity activity, LoginResult loginResult, String token, String loginMessage) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_tobindphone_tip"));
        this.activity = activity;
        this.loginResult = loginResult;
        this.token = token;
        this.loginMessage = loginMessage;
        // Both buttons are looked up and wired in the constructor, so their listeners exist before
        // the view is shown.
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
        toBindButton = findViewById(ResUtil.getViewId(context, "brabevel_bt_tobind"));
        toBindButton.setOnClickListener(this);
        skipButton = findViewById(ResUtil.getViewId(context, "brabevel_bt_tobind_not"));
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title bar is hidden each time this view is attached to the window.
        activity.hideTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id. A click
        // on any other view does nothing.
        if (id == ResUtil.getViewId(getContext(), "brabevel_bt_tobind")) {
            // The login data and message are passed to BindPhoneView unchanged.
            BindPhoneView view = new BindPhoneView(activity, loginResult, token, loginMessage);
            activity.showAsRoot(view);
        } else if (id == ResUtil.getViewId(getContext(), "brabevel_bt_tobind_not")) {
            // Skipping finishes with the account directly. It does not go through
            // showBindPhoneTipOrFinish as the real-name skip does.
            activity.finishWithAccount(loginMessage, loginResult);
        }
    }
}
