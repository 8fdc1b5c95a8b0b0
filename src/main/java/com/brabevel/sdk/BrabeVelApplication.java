/*
 * Sets up the app-wide SDK helpers when the process starts: conversion tracking first, then
 * OaidHelper, then a fetch of the WeChat app id, each given this Application as context.
 */
package com.brabevel.sdk;

import android.app.Application;

import com.brabevel.sdk.util.ConversionTracker;
import com.brabevel.sdk.util.OaidHelper;
import com.brabevel.sdk.user.login.LoginManager;

public class BrabeVelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        ConversionTracker tracker = ConversionTracker.getInstance();
        tracker.init(this);

        OaidHelper.getInstance().init(this);

        LoginManager.fetchWechatAppId(this);
    }
}
