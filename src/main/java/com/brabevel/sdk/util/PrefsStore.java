package com.brabevel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabevel.sdk.user.request.UserInfoResponse;

public class PrefsStore
{
    public static final String PREF_NAME = "brabevel_sdk";
    public static final String KEY_OPENID = "brabevel_sdk_openid";
    public static final String KEY_TOKEN = "brabevel_sdk_token";
    public static final String KEY_HOME = "brabevel_sdk_home";
    public static final String KEY_RED_ENVELOPE_HOME = "brabevel_red_envelope_home";
    public static final String KEY_ACCOUNT = "brabevel_sdk_account";
    public static final String KEY_ACCOUNT_ST = "brabevel_sdk_account_st";
    public static final String KEY_OAID = "brabevel_oaid";
    public static final String KEY_WEIXIN_APPID = "brabevel_weixin_appid";
    public static final String KEY_NEED_ONLINE_HEART = "brabevel_need_online_heart";
    public static final String KEY_ONLINE_HEART_INTERVAL = "brabevel_online_heart_interval";

    public PrefsStore()
    {
    }

    public static void clearAll(Context context)
    {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("brabevel_sdk", 0).edit();
        editor.clear();
        editor.commit();
    }

    public static void saveAccount(Context context, UserInfoResponse response, String account)
    {
        putString(context, "brabevel_sdk_account", account);
        putString(context, "brabevel_sdk_home", response.getHomeUrl());
        putString(context, "brabevel_red_envelope_home", response.getRedPackageUrl());
        putString(context, "brabevel_sdk_token", response.getToken());
        putInt(context, "brabevel_sdk_account_st", response.getUserStatus());
        putString(context, "brabevel_sdk_openid", response.getOpenId());
        putString(context, "brabevel_sdk_openid", response.getOpenId());
        putBoolean(context, "brabevel_need_online_heart", response.isNeedOnlineHeart());
        putInt(context, "brabevel_online_heart_interval", response.getOnlineHeartInterval());
    }

    public static void putInt(Context context, String key, int value)
    {
        SharedPreferences preferences = getPrefs(context, "brabevel_sdk");
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value)
    {
        SharedPreferences preferences = getPrefs(context, "brabevel_sdk");
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        SharedPreferences preferences = getPrefs(context, "brabevel_sdk");
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key)
    {
        return getPrefs(context, "brabevel_sdk").getBoolean(key, false);
    }

    public static int getInt(Context context, String key)
    {
        return getPrefs(context, "brabevel_sdk").getInt(key, -2147483648);
    }

    public static SharedPreferences getPrefs(Context context, String prefName)
    {
        return context.getSharedPreferences(prefName, 0);
    }

    public static String getString(Context context, String key)
    {
        return getPrefs(context, "brabevel_sdk").getString(key, "");
    }
}
