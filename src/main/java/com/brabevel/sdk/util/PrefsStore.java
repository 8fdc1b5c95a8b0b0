/*
 * Stores SDK login, session and device values in one private SharedPreferences file, with a static
 * helper for each value type. Each put commits on its own, synchronously, so saveAccount writes
 * every field of a login response as a separate commit. Reads return fixed defaults when a key is
 * absent: an empty string, false or Integer.MIN_VALUE.
 */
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
        // Removes every key in the file, including the OAID and the account data.
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * response must not be null. Each field is copied as returned, and a null string removes its
     * key instead of storing it.
     */
    public static void saveAccount(Context context, UserInfoResponse response, String account)
    {
        putString(context, KEY_ACCOUNT, account);
        putString(context, KEY_HOME, response.getHomeUrl());
        putString(context, KEY_RED_ENVELOPE_HOME, response.getRedPackageUrl());
        putString(context, KEY_TOKEN, response.getToken());
        putInt(context, KEY_ACCOUNT_ST, response.getUserStatus());
        putString(context, KEY_OPENID, response.getOpenId());
        putString(context, KEY_OPENID, response.getOpenId());
        putBoolean(context, KEY_NEED_ONLINE_HEART, response.isNeedOnlineHeart());
        putInt(context, KEY_ONLINE_HEART_INTERVAL, response.getOnlineHeartInterval());
    }

    public static void putInt(Context context, String key, int value)
    {
        SharedPreferences preferences = getPrefs(context, PREF_NAME);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    public static void putString(Context context, String key, String value)
    {
        SharedPreferences preferences = getPrefs(context, PREF_NAME);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        SharedPreferences preferences = getPrefs(context, PREF_NAME);
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key)
    {
        return getPrefs(context, PREF_NAME).getBoolean(key, false);
    }

    public static int getInt(Context context, String key)
    {
        // Integer.MIN_VALUE marks a missing key, so callers can tell it apart from a stored 0.
        return getPrefs(context, PREF_NAME).getInt(key, Integer.MIN_VALUE);
    }

    /**
     * Accepts any file name, while the other helpers always use PREF_NAME.
     */
    public static SharedPreferences getPrefs(Context context, String prefName)
    {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key)
    {
        // A missing key reads as "", the same as a stored empty string.
        return getPrefs(context, PREF_NAME).getString(key, "");
    }
}
