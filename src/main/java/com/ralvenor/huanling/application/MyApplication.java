/*
 * Sets up process-wide state at startup in a fixed order: it stores the application context,
 * resolves a channel id from the clipboard or preferences, installs a logger, loads AppConfig and
 * starts crash reporting. It also exposes a main-thread handler and the current activity context.
 */
package com.ralvenor.huanling.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import app.util.DeviceUtils;
import app.util.PrefsStore;

import com.brabevel.sdk.BrabeVelApplication;

public class MyApplication extends BrabeVelApplication {
  /**
   * Null until onCreate runs.
   */
  private static Context appContext;
  /**
   * Set by WebViewActivity.initViews.
   */
  public static Context curContext;
  private static Handler mHandler = new Handler(Looper.getMainLooper());

  public static Context getAppContext() {
    return appContext;
  }

  public static Context getCurContext() {
    return curContext;
  }

  public static Handler getMainHandler() {
    return mHandler;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();

    // Runs before AppConfig.init, which then reassigns channelId from DeviceUtils.getCpsId.
    initCpsId();

    // Logger组件初始化
    initLogger();

    // 初始化参数
    AppConfig.init();

    BuglyInitializer.init(getApplicationContext());
  }

  private void initCpsId() {
    String copyCpsId = DeviceUtils.getClipboardText(this);
    String spCpsId = PrefsStore.getInstance().getString(DeviceUtils.KEY_COPY_CPS_ID, "");

    if (TextUtils.isEmpty(spCpsId)) {
      // The id is the text after the first colon anywhere in the clipboard, so "xmsy_cps:1234"
      // gives "1234".
      if (copyCpsId.contains("xmsy_cps:")) {
        AppConfig.channelId = copyCpsId.substring(copyCpsId.indexOf(":") + 1, copyCpsId.length());
        PrefsStore.getInstance().putString(DeviceUtils.KEY_COPY_CPS_ID, AppConfig.channelId);
      } else {
        // The stored "over" marks the check as done, so later launches ignore the clipboard text.
        PrefsStore.getInstance().putString(DeviceUtils.KEY_COPY_CPS_ID, "over");
      }
    } else {
      // A stored id is reapplied on every launch.
      if (!("over".equals(spCpsId))) {
        AppConfig.channelId = spCpsId;
      }
    }
  }

  private void initLogger() {
    // Logger组件初始化
    PrettyFormatStrategy config = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(2).methodOffset(7).tag("TZ").build();
    // With this adapter, the Logger.d calls in WebViewActivity print nothing.
    Logger.addLogAdapter(new com.orhanobut.logger.AndroidLogAdapter(config) {
      @Override
      public boolean isLoggable(int priority, String tag) {
        // Returns false for every priority and tag.
        return false;
      }
    });
  }
}
