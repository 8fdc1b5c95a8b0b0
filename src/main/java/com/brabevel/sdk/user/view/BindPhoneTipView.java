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
    /**
     * Optional prompt to bind a phone number. The user can bind now or skip.
     */
    public AccountActivity activity;
    public Button toBindButton, skipButton;
    public LoginResult userInfo;
    public String ticket;
    public String phone;

    public BindPhoneTipView(AccountActivity activity, LoginResult userInfo, String phone, String ticket) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_tobindphone_tip"));
        this.activity = activity;
        this.userInfo = userInfo;
        this.phone = phone;
        this.ticket = ticket;
        initData(activity);
    }

    @Override
    public void initView() {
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
        // The layout is shown without the activity's title bar.
        activity.hideTitleBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getViewId(getContext(), "brabevel_bt_tobind")) {
            // The login data and ticket are passed to BindPhoneView unchanged.
            BindPhoneView view = new BindPhoneView(activity, userInfo, phone, ticket);
            activity.attachView(view);
        } else if (id == ResUtil.getViewId(getContext(), "brabevel_bt_tobind_not")) {
            // Skipping finishes with the account directly. It does not go through
            // showOfflineOrFinish as the real-name skip does.
            activity.finishWithAccount(ticket, userInfo);
        }
    }
}
