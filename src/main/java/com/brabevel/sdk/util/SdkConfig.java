package com.brabevel.sdk.util;

import app.config.AppConfig;

/**
 * SDK-wide settings. The debug flag is the build's, so Logger prints only in debug builds.
 */
public class SdkConfig {

    private static SdkConfig instance;

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public boolean isDebug() {
        return AppConfig.DEBUG;
    }
}
