package com.ralvenor.huanling.application;

import app.util.DeviceUtils;

/**
 * Holds app-wide settings as static strings that stay empty until init reads them through
 * DeviceUtils from the application context. init reassigns all four, channelId included, so it
 * needs MyApplication's context to be set.
 */
public class AppConfig {
    public static String gameUrl = "";
    public static String channelId = "";
    public static String appId = "";
    public static String buglyAppId = "";

    public static void init(){
        gameUrl = DeviceUtils.getGameUrl(MyApplication.getAppContext());
        channelId = DeviceUtils.getCpsId(MyApplication.getAppContext());
        appId = DeviceUtils.getMetaData(MyApplication.getAppContext(), "TZ_APP_ID");
        buglyAppId = DeviceUtils.getMetaData(MyApplication.getAppContext(), "BUGLY_APP_ID");
    }
}
