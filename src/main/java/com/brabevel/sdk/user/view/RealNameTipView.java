/*
 * Shows a prompt to do real-name verification, with the choice to go on or skip. Going on replaces
 * the screen with a non-forced RealNameView that gets the same login result, token and message.
 * Skipping calls showBindPhoneTipOrFinish directly.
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
 * 提示实名认证，可选择跳过
 */

public class RealNameTipView extends InflatedView {
    public AccountActivity activity;
    public Button toRealButton, skipButton;
    public LoginResult loginResult;
    public String loginMessage;
    /**
     * Carried only to pass to RealNameView, which sends it with the verification request.
     */
    public String token;

    public RealNameTipView(AccountActivity activity, LoginResult loginResult, String token, String loginMessage) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_torealname_tip"));
        this.activity = activity;
        this.loginResult = loginResult;
        this.token = token;
        this.loginMessage = loginMessage;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
        toRealButton = findViewById(ResUtil.getViewId(context, "brabevel_bt_toreal"));
        toRealButton.setOnClickListener(this);
        skipButton = findViewById(ResUtil.getViewId(context, "brabevel_bt_toreal_not"));
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title bar is hidden on every attach. RealNameView sets its own title when it is
        // shown.
        activity.hideTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getViewId(getContext(), "brabevel_bt_toreal")) {
            // isForced is false here, so RealNameView asks for its close button to be visible and
            // the user can still leave it.
            RealNameView view = new RealNameView(activity, loginResult, token, false, loginMessage);
            activity.showAsRoot(view);
        } else if (id == ResUtil.getViewId(getContext(), "brabevel_bt_toreal_not")) {
            // Skipping takes the same exit as leaving RealNameView, with the unchanged loginResult.
            activity.showBindPhoneTipOrFinish(loginMessage, loginResult);
        }
    }
}
