/*
 * Hosts the account flow in a dialog-themed activity. Pages are InflatedView instances kept on a
 * stack, and only the top one sits in the scroll view under a title bar with back and close
 * buttons. On start, initData either logs in silently with the first saved account or shows a
 * selection or main page. A successful token login saves the account, then showAccountView picks a
 * real-name or phone-binding page from bits of the saved account state, or goes straight to
 * finishWithAccount, which reports to the trackers and the listener and closes. The launch mode
 * and listener live in static fields set by the two launch methods.
 */
package com.brabevel.sdk.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.common.view.BaseActivity;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.TokenRequest;
import com.brabevel.sdk.user.request.UserInfo;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.view.AccountMainView;
import com.brabevel.sdk.user.view.AccountSelectView;
import com.brabevel.sdk.user.view.BindPhoneTipView;
import com.brabevel.sdk.user.view.RealNameTipView;
import com.brabevel.sdk.user.view.RealNameView;

import java.util.ArrayList;
import java.util.Stack;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public ImageView closeButton;
    public TextView titleText;
    /**
     * The bottom of the stack is the root page and the top is the one shown. pushView, showAsRoot
     * and onBackPressed keep the scroll view's only child equal to the top.
     */
    public Stack<InflatedView> pageStack = new Stack<>();
    public ScrollView contentScroll;
    /**
     * One shared params object is used each time a page is added, so every page fills the scroll
     * view.
     */
    public FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    public RelativeLayout titleBar;
    public static Activity accountCaller;
    /**
     * Read by initData: false lets saved accounts trigger a silent login, true shows the selection
     * page instead.
     */
    public static boolean launchedForLogin;
    public Dialog loadingDialog;

    /**
     * Sets only the flag, so any listener and caller stored by an earlier launchWithListener stay
     * in the static fields.
     */
    public static void launchForLogin(Activity activity) {
        launchedForLogin = true;
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    public static SdkCallback accountListener;

    public static void launchWithListener(Activity activity, SdkCallback listener) {
        launchedForLogin = false;
        accountListener = listener;
        accountCaller = activity;
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * A refresh from a page goes back one page through the same path as the back button.
     */
    @Override
    public void onRefresh() {
        onBackPressed();
    }

    /**
     * Also swaps the close icon to brabevel_close2.
     */
    public void setTitleBarBackground(int resId) {
        titleBar.setBackgroundResource(resId);
        closeButton.setImageResource(ResUtil.getDrawableId(this, "brabevel_close2"));
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    /**
     * Changes only the close button; the back button keeps the visibility the stack gave it.
     */
    public void setTitleAndCloseVisible(String title, boolean visible) {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        setTitleText(title);
    }

    /**
     * Ignores the requested theme id and always applies brabevel_DialogTheme.
     */
    @Override
    public void setTheme(int resId) {
        super.setTheme(ResUtil.getStyleId(this, "brabevel_DialogTheme"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With two saved accounts and a plain launch, the first one (index 0) is logged in silently
     * and no page is pushed yet. A login launch with the same two accounts shows
     * AccountSelectView. With no saved accounts, AccountMainView is shown.
     */
    @Override
    public void initData() {
        ArrayList<UserInfo> accounts = AccountService.getAccounts(this);
        if (accounts.size() > 0 && !launchedForLogin) {
            loginWithAccount(accounts.get(0));
        } else {
            InflatedView view;
            if (accounts.size() > 0 && launchedForLogin) {
                view = new AccountSelectView(this);
            } else {
                view = new AccountMainView(this);
            }
            pushView(view);
        }
    }

    @Override
    public int getLayoutId() {
        return ResUtil.getLayoutId(this, "brabevel_account_activity");
    }

    @Override
    public void initViews() {
        // Touches outside the dialog window don't close it.
        setFinishOnTouchOutside(false);
        // Ids are resolved by name at run time. Every page method uses these fields, so initViews
        // must run before any of them.
        titleBar = (RelativeLayout) findViewById(ResUtil.getViewId(this, "brabevel_rl_title_bar_mc"));
        backButton = (ImageView) findViewById(ResUtil.getViewId(this, "brabevel_iv_back"));
        backButton.setOnClickListener(this);
        closeButton = (ImageView) findViewById(ResUtil.getViewId(this, "brabevel_iv_close"));
        closeButton.setOnClickListener(this);
        titleText = (TextView) findViewById(ResUtil.getViewId(this, "brabevel_tv_title_desc"));
        contentScroll = (ScrollView) findViewById(ResUtil.getViewId(this, "brabevel_account_content"));
    }

    @Override
    public void onBackPressed() {
        synchronized (this) {
            // The root page is never popped, and this override never finishes the activity, so
            // the page on screen always stays on top of the stack.
            if (this.pageStack.size() <= 1) return;
            popView();
            if (this.pageStack.size() > 0) {
                // 重置了当前View
                contentScroll.removeAllViews();
                // The page below is attached again, because only the top page is ever a child of
                // the scroll view.
                contentScroll.addView(pageStack.peek(), contentLayoutParams);
                // Back and close both hide when the root is reached again, and both show
                // otherwise.
                if (this.pageStack.size() == 1) {
                    this.backButton.setVisibility(View.GONE);
                    this.closeButton.setVisibility(View.GONE);
                } else {
                    this.backButton.setVisibility(View.VISIBLE);
                    this.closeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // View ids are resolved by name on each click and compared with the clicked view's id.
        if (viewId == ResUtil.getViewId(this, "brabevel_iv_back")) {
            onBackPressed();
        } else if (viewId == ResUtil.getViewId(this, "brabevel_iv_close")) {
            // Close doesn't leave; it calls onCloseClicked on the page on top.
            if (this.pageStack != null)
                this.pageStack.peek().onCloseClicked();
        }
    }

    /**
     * Hides the title bar and pages so that only the auto-login dialog shows while the saved token
     * is checked. pushView makes them visible again on failure or cancel.
     */
    public void loginWithAccount(final UserInfo account) {
        // 先隐藏主界面
        titleBar.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        ActivityBackgroundTask<UserInfoResponse> networkTask = new ActivityBackgroundTask<UserInfoResponse>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public Activity getActivity() {
                return AccountActivity.this;
            }

            @Override
            public UserInfoResponse doInBackground() {
                ApiClient apiClient = ApiClient.getInstance(AccountActivity.this);
                // Logs in with the chosen account's saved token, not its password.
                return apiClient.tokenLogin(new TokenRequest(AccountActivity.this, account.token));
            }

            @Override
            public void onResult(UserInfoResponse response) {
                DialogHelper.dismissDialog(loadingDialog);
                if (response != null && response.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                    // The account is stored again with the openId and token from this response.
                    // PrefsStore is updated before showAccountView, which reads the account state
                    // and token back from it.
                    AccountService.saveAccount(AccountActivity.this, response.getOpenId(), account.accountName, account.password, account.accountType, response.getToken());
                    PrefsStore.saveAccount(AccountActivity.this, response, account.accountName);
                    showAccountView(response.getBaseResponse().getMsg(), new LoginResult(account.openId, account.accountName, response.getAge(),
                            response.getGender(), response.getBirthday()));
                } else {
                    // A null or failed response falls back to the account selection page.
                    InflatedView view = new AccountSelectView(AccountActivity.this);
                    pushView(view);
                }
            }
        };
        networkTask.execute();

        // 登陆加载
        loadingDialog = DialogHelper.showAutoLoginDialog(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling stops the task and shows the selection page instead of waiting for
                // the result.
                networkTask.cancel();
                InflatedView view = new AccountSelectView(AccountActivity.this);
                pushView(view);
            }
        });
    }

    /**
     * Checks bits of the saved account state in order: bit 2 (value 4) opens RealNameView, bit 3
     * (8) opens RealNameTipView, bit 4 (16) opens BindPhoneTipView, and none of them finishes at
     * once. Only the first set bit counts, so state 24, with bits 3 and 4 set, shows
     * RealNameTipView.
     */
    public void showAccountView(String msg, LoginResult result) {
        InflatedView view = null;
        int accountState = PrefsStore.getInt(this, "brabevel_sdk_account_st");
        String token = PrefsStore.getString(this, "brabevel_sdk_token");

        // 按账号状态位决定要弹出的界面
        if (((accountState >> 2) & 0x01) == 1) {
            view = new RealNameView(this, result, token, true, msg);
        } else if (((accountState >> 3) & 0x01) == 1) {
            view = new RealNameTipView(this, result, token, msg);
        } else if (((accountState >> 4) & 0x01) == 1) {
            view = new BindPhoneTipView(this, result, token, msg);
        } else {
            // 不需要弹出处理，则直接回调
            finishWithAccount(msg, result);
        }
        // showAsRoot replaces the whole stack, so the chosen page becomes the root with back
        // hidden.
        if (view != null)
            showAsRoot(view);
    }

    /**
     * Looks only at bit 4 (value 16): state 20 shows BindPhoneTipView, while state 4 finishes at
     * once.
     */
    public void showBindPhoneTipOrFinish(String msg, LoginResult result) {
        InflatedView view = null;
        int accountState = PrefsStore.getInt(this, "brabevel_sdk_account_st");
        String token = PrefsStore.getString(this, "brabevel_sdk_token");

        if (((accountState >> 4) & 0x01) == 1) {
            view = new BindPhoneTipView(this, result, token, msg);
        }

        if (view != null) {
            showAsRoot(view);
        } else {
            // 不需要弹出处理，则直接回调
            finishWithAccount(msg, result);
        }
    }

    /**
     * Reports the login openId to each tracker that is configured, shows the message and closes
     * the activity. The listener is called only when one was set.
     */
    public void finishWithAccount(String msg, LoginResult result) {
        // 统计登录start
        GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
        if (gdtTracker != null) {
            gdtTracker.onLogin(result.openId);
        }
        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
        if (toutiaoTracker != null) {
            toutiaoTracker.onLogin(result.openId);
        }
        // 统计登录end

        ToastUtils.show(this, msg);

        if (accountListener != null)
            if (launchedForLogin)
                accountListener.onSuccess(result);
            else
                accountListener.onFailure(result);
        finish();
    }

    /**
     * Does nothing on an empty stack and leaves the scroll view unchanged; onBackPressed redraws
     * the new top after calling it.
     */
    @Override
    public void popView() {
        if (this.pageStack.size() > 0) {
            this.pageStack.pop();
        }
    }

    /**
     * Drops every page and makes the given one the only page. Back is hidden, but the close button
     * keeps its current visibility.
     */
    @Override
    public void showAsRoot(InflatedView view) {
        synchronized (this) {
            titleBar.setVisibility(View.VISIBLE);
            contentScroll.setVisibility(View.VISIBLE);
            this.backButton.setVisibility(View.GONE);
            if (this.pageStack.size() > 0) {
                this.pageStack.clear();
                this.pageStack.push(view);
                this.contentScroll.removeAllViews();
                this.contentScroll.addView(view, this.contentLayoutParams);
            } else {
                this.pageStack.push(view);
                this.contentScroll.removeAllViews();
                this.contentScroll.addView(view, this.contentLayoutParams);
            }
        }
    }

    @Override
    public void pushView(InflatedView view) {
        titleBar.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.VISIBLE);
        this.pageStack.push(view);
        contentScroll.removeAllViews();
        this.backButton.setVisibility(this.pageStack.size() == 1 ? View.GONE : View.VISIBLE);
        this.closeButton.setVisibility(this.pageStack.size() == 1 ? View.GONE : View.VISIBLE);
        this.contentScroll.addView(view, this.contentLayoutParams);
    }
}
