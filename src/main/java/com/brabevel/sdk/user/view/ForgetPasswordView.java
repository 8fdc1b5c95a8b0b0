/*
 * Shows a fixed page from its layout with an empty title and the close control marked visible.
 * initData and onClick do nothing, so the page's views react to nothing here. Closing only passes
 * back to the activity's onBackPressed.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.View;

import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.util.ResUtil;

public class ForgetPasswordView extends InflatedView {

    private AccountActivity activity;

    public ForgetPasswordView(AccountActivity activity) {
        super(activity, ResUtil.getLayoutId(activity,
                "brabevel_forgetpassword_view"));
        this.activity = activity;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        this.activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleAndCloseVisible("", true);
    }

    @Override
    public void onClick(View v) {
    }
}
