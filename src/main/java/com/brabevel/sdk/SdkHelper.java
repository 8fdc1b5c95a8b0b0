/*
 * Second singleton facade with a smaller set of login, payment and tracking calls. Its onResume
 * and onPause forward only to the conversion trackers and never to OnlineHeartManager.
 * openAccount, onEvent and trackEvent go through the singleton in com.brabevel.sdk.user.utils.
 * initView and initSdk instead call the static methods of
 * com.brabevel.sdk.user.login.LoginManager, which is a different class with the same simple name.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.content.Context;

import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.common.view.DragFloatButton;
import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PermissionUtil;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.login.LoginManager;

import core.tracking.api.ToutiaoTracker;
import core.tracking.api.GdtTracker;

/**
 * A second entry point alongside BrabevelSdk. payWithCallback matches the BrabevelSdk version, but
 * initView and initSdk do less than their BrabevelSdk counterparts.
 */
public class SdkHelper {

    /**
     * Public and mutable like BrabevelSdk.instance; the two singletons are separate objects with
     * no state shared between them here.
     */
    public static SdkHelper instance;

    public static synchronized SdkHelper getInstance() {
        if (instance == null) {
            instance = new SdkHelper();
        }
        return instance;
    }

    /**
     * Unlike BrabevelSdk.init, this does not stop the online heart manager.
     */
    public void initView(Activity activity) {
        DragFloatButton.getInstance(activity).removeFloatButton();
        LoginManager.logout(activity);
    }

    /**
     * 在游戏中提供调用游戏帐号中心的按钮
     */
    public void openAccount(Activity activity, SdkCallback listener) {
        // Forwards to loginWithSavedAccount with the listener; it does not open AccountActivity as
        // BrabevelSdk.openAccountCenter does.
        com.brabevel.sdk.user.utils.LoginManager.getInstance().loginWithSavedAccount(activity, listener);
    }

    /**
     * 在游戏里面提供调用游戏充值中心的按钮
     */
    public void payWithCallback(Activity activity, PayOrder order , StateCallback listener) {
        if (DeviceUtils.isNetworkConnected(activity)) {
            PayActivity.startPay(activity, order, listener);
        } else {
            ToastUtils.showLong(activity,ResUtil.getStringValue(activity,"brabevel_net_error"));
        }
    }


    /**
     * Only the Toutiao tracker has a resume call, and a null tracker is skipped.
     */
    public void onResume(Context context) {
        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
        if(toutiaoTracker != null){
            toutiaoTracker.onResume(context);
        }
    }

    public void onEvent(Context context, int level) {
        com.brabevel.sdk.user.utils.LoginManager.getInstance().reportLevelUp(context, level);
    }

    public void trackEvent(Context context, String phone) {
        // The string is passed to reportEvent as is, with no null or format check here.
        com.brabevel.sdk.user.utils.LoginManager.getInstance().reportEvent(context , phone);
    }

    /**
     * 在游戏里面提供显示自动登陆
     */
    public void initSdk(final Activity activity) {
        // Unlike BrabevelSdk.initSdk, this does not clear the previous session before the "sdkinit"
        // event is reported.
        PermissionUtil.requestPhoneAndStorage(activity);
        LoginConfig config = new LoginConfig();
        config.setSource("sdkinit");
        com.brabevel.sdk.user.login.LoginManager.login(activity, config);
    }

    /**
     * Pauses both trackers when they are present, but unlike BrabevelSdk.onStop it does not pause
     * the online heart.
     */
    public void onPause(Context context){
        GdtTracker gdtTracker = ConversionTracker.getInstance().getGdtTracker();
        if(gdtTracker != null){
            gdtTracker.onPause();
        }
        ToutiaoTracker toutiaoTracker = ConversionTracker.getInstance().getToutiaoTracker();
        if(toutiaoTracker != null){
            toutiaoTracker.onPause(context);
        }
    }
}
