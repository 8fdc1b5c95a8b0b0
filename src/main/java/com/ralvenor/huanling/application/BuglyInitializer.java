package com.ralvenor.huanling.application;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyInitializer {

    /**
     * Starts crash reporting with buglyAppId with debug mode off, so AppConfig.init must run
     * first.
     */
    public static void init(Context context) {
        CrashReport.initCrashReport(context, AppConfig.buglyAppId, false);
    }
}
