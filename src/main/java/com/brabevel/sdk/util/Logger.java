/*
 * Writes Android log lines under one tag, and only while SdkConfig reports debug mode; otherwise
 * every call does nothing.
 */
package com.brabevel.sdk.util;

import android.util.Log;

public class Logger
{
    public static final String TAG = "youyisdk";

    public Logger()
    {
    }

    public static void debug(String msg)
    {
        if(SdkConfig.getInstance().isDebug())
            Log.d(TAG, msg + "");
    }

    public static void error(String msg)
    {
        if(SdkConfig.getInstance().isDebug())
            Log.e(TAG, msg + "");
    }

    public static void info(String msg)
    {
        if(SdkConfig.getInstance().isDebug())
            Log.i(TAG, msg + "");
    }

    public static void printInfo(String msg)
    {
        if(SdkConfig.getInstance().isDebug())
            Log.i(TAG, msg + "");
    }
}
