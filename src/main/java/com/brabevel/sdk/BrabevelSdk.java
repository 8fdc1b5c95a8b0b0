/*
 * Singleton facade the game calls for SDK features: each method forwards to login, payment,
 * account-screen, floating-button, online-heart or conversion-tracker code and holds little logic
 * of its own. The payment entry points first check the network and, when offline, show the
 * "brabevel_net_error" toast instead of opening PayActivity. The lifecycle hooks onStart and
 * onStop pass the activity to whichever conversion trackers exist and to OnlineHeartManager. The
 * shared state is the static instance and the static initialized flag.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.content.Context;

import com.brabevel.sdk.analytics.OnlineHeartManager;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.common.view.DragFloatButton;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PermissionUtil;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.LoginManager;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;

import java.util.HashMap;

/**
 * SDK 集成方API接口类
 */
public class BrabevelSdk {

    /**
     * Public and mutable, so assigning it directly bypasses the lazy creation in getInstance.
     */
    public static BrabevelSdk instance;
    /**
     * This flag is static, so setInitialized on any instance changes it for all. HomeActivity
     * sets it while it shows.
     */
    public static boolean initialized;

    /**
     * Synchronized on the class, so two threads that call it first still get one shared instance.
     */
    public static synchronized BrabevelSdk getInstance() {
        if (instance == null) {
            instance = new BrabevelSdk();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Activity activity) {
        // Resets the session: the floating button is removed, LoginManager logs out and the online
        // heart stops, so calling init after a login ends that session.
        DragFloatButton.getInstance(activity).removeFloatButton();
        LoginManager.logout(activity);
        OnlineHeartManager.getInstance(activity).onGameStop();
    }

    public void onActivityResult(Activity activity , int requestCode , int loginRequest) {
        DragFloatButton.getInstance(activity).showIfLoggedIn(requestCode , loginRequest);
    }

    /**
     * 打开游戏帐号中心
     */
    public void openAccountCenter(Activity activity, SdkCallback listener) {
        AccountActivity.launchWithListener(activity, listener);
    }

    /**
     * 在游戏里面提供调用游戏充值中心的按钮
     */
    public void pay(Activity activity, PayOrder order) {
        if (DeviceUtils.isNetworkConnected(activity)) {
            // A null listener means the caller gets no state callback for this payment;
            // payWithCallback passes one through.
            PayActivity.startPay(activity, order, null);
        } else {
            ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_net_error"));
        }
    }

    /**
     * 在游戏里面提供调用游戏充值中心的按钮
     */
    public void payWithCallback(Activity activity, PayOrder order , StateCallback listener) {
        if (DeviceUtils.isNetworkConnected(activity)) {
            PayActivity.startPay(activity, order, listener);
        } else {
            // When offline the listener is never called here; the toast is the only result.
            ToastUtils.showLong(activity,ResUtil.getStringValue(activity,"brabevel_net_error"));
        }
    }

    /**
     * 在游戏里面提供显示登陆界面的接口
     */
    public void login(final Activity activity, LoginConfig config) {
        // Only a successful login starts the online heart. A failed login has no effect here.
        LoginManager.refreshToken(activity, config , new LoginManager.Callback(){
            @Override
            public void onSuccess() {
                OnlineHeartManager.getInstance(activity).onGameStart();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 在游戏里面提供显示登陆界面的接口
     */
    public void loginWithContext(Context context, LoginConfig config) {
        // loginWithContext, loginAgain and switchAccount all make this same call, and unlike login
        // none of them starts the online heart.
        LoginManager.login(context, config);
    }

    /**
     * 在游戏里面提供显示登陆界面的接口
     */
    public void loginWithExtras(Context context, LoginConfig config , HashMap<String , String> extras) {
        LoginManager.loginWithExtras(context, config ,extras);
    }

    public void setInitialized(boolean initialized) {
        // Writes the static field, so the change is seen through every reference to this class.
        BrabevelSdk.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 判断用户是否已经登录
     */
    public boolean isUserLoggedIn(Context context) {
        return LoginManager.isLoggedIn(context);
    }

    public void hideLoading(final Activity activity) {
        // Only removes the floating button; it does not touch the login or the online heart.
        DragFloatButton.getInstance(activity).removeFloatButton();
    }

    public void loginAgain(Context context, final LoginConfig config) {
        LoginManager.login(context, config );
    }

    /**
     * 在游戏里面提供显示自动登陆
     */
    public void initSdk(final Activity activity) {
        // Order matters: permissions are requested, then any earlier session is cleared by init,
        // and only then is an event with source "sdkinit" reported.
        PermissionUtil.requestPhoneAndStorage(activity);
        init(activity);
        // A fresh config with only the source set, so every other setting keeps LoginConfig's
        // defaults.
        LoginConfig config = new LoginConfig();
        config.setSource("sdkinit");
        LoginManager.login(activity, config);
    }

    /**
     * 切换用户
     */
    public void switchAccount(Context context,LoginConfig config) {
        LoginManager.login(context , config);
    }

    public void openUserCenter(Activity activity) {
        AccountActivity.launchForLogin(activity);
    }

    public void onStart(Activity context) {
        // Each tracker may be null and is checked before use. Only the Toutiao tracker is resumed
        // here; the Gdt tracker is paused in onStop but has no resume call in this class.
        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
        if(toutiaoTracker != null){
            toutiaoTracker.onResume(context);
        }
        // Pairs with onGamePause in onStop; both receive the same activity that the game passes
        // in.
        OnlineHeartManager.getInstance(context).onGameResume(context);
    }

    public void onStop(Activity context) {
        GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
        if(gdtTracker != null){
            gdtTracker.onPause();
        }
        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
        if(toutiaoTracker != null){
            toutiaoTracker.onPause(context);
        }
        OnlineHeartManager.getInstance(context).onGamePause(context);
    }
}
