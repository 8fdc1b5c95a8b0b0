/*
 * Reruns MyApplication.onCreate against cleared preferences and a chosen clipboard, then checks
 * what start-up sets: the SDK's stored WeChat app id and OAID, the conversion tracker's context,
 * the GdtTracker init log, and AppConfig's channel, game URL, app id and bugly id. The second test
 * walks the COPY_CPS_ID rule over three onCreate calls. A clipboard carrying the xmsy_cps: mark
 * gives the channel. Any other clipboard stores "over", which keeps later marks out. A stored id
 * beats both the clipboard and the manifest.
 */
package com.ralvenor.huanling.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.util.DeviceUtils;
import app.util.PrefsStore;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.util.ConversionTracker;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MyApplicationTest extends AppTestBase {

    /** The app's start has already run before the test; a fresh install has no COPY_CPS_ID yet. */
    private SharedPreferences freshAppPrefs(String clipboard) {
        // Clears the app's own preferences (app.util.PrefsStore, not the SDK's), so onCreate finds
        // no COPY_CPS_ID and reads the clipboard as it would on a first start.
        SharedPreferences prefs = app.getSharedPreferences(PrefsStore.PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the cleared state is in place before onCreate runs.
        prefs.edit().clear().commit();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("l", clipboard));
        return prefs;
    }

    private String sdkPref(String key) {
        return com.brabevel.sdk.util.PrefsStore.getString(app, key);
    }

    @Test
    public void startSetsUpTrackersIdsChannelAndConfig() {
        // A nanoTime-based id makes the awaited value unique to this run, so a value left by an
        // earlier start cannot satisfy the wait.
        String wechatId = "wx" + System.nanoTime();
        backend.setWechatAppId("1001", wechatId);
        // Clears the SDK's store too, so brabevel_weixin_appid and brabevel_oaid can only come
        // from this onCreate.
        com.brabevel.sdk.util.PrefsStore.clearAll(app);
        // xmsy_cps:2048 carries the mark, so 2048 becomes both COPY_CPS_ID and
        // AppConfig.channelId.
        SharedPreferences prefs = freshAppPrefs("xmsy_cps:2048");
        ShadowLog.clear();

        app.onCreate();

        waitFor(() -> wechatId.equals(sdkPref("brabevel_weixin_appid")));
        assertFalse(sdkPref("brabevel_oaid").isEmpty());
        assertSame(app, ConversionTracker.getInstance().context);
        assertTrue(ShadowLog.getLogsForTag("GdtTracker").get(0).msg.contains("setId=1110000001"));
        assertEquals("2048", prefs.getString("COPY_CPS_ID", ""));
        assertEquals("2048", AppConfig.channelId);
        assertEquals("https://game.example/index.html", AppConfig.gameUrl);
        assertEquals("1001", AppConfig.appId);
        assertEquals("a1b2c3d4e5", AppConfig.buglyAppId);
        assertEquals("a1b2c3d4e5", CrashReport.getAppID());
    }

    @Test
    public void clipboardChannelIsTakenOnceAndAStoredIdWins() {
        // A clipboard without the mark stores "over"; the manifest's channel stays.
        SharedPreferences prefs = freshAppPrefs("hello");
        app.onCreate();
        assertEquals("over", prefs.getString("COPY_CPS_ID", ""));
        assertEquals("10001", AppConfig.channelId);
        // "over" keeps a later marked clipboard out.
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("l", "xmsy_cps:77"));
        // Second start: "over" stays stored and the marked clipboard is ignored, so getCpsId still
        // answers the manifest channel 10001.
        app.onCreate();
        assertEquals("over", prefs.getString("COPY_CPS_ID", ""));
        assertEquals("10001", DeviceUtils.getCpsId(app));
        // A stored id wins over the clipboard and the manifest.
        prefs.edit().putString("COPY_CPS_ID", "555").commit();
        // Third start with 555 stored: channelId and getCpsId both take 555.
        app.onCreate();
        assertEquals("555", prefs.getString("COPY_CPS_ID", ""));
        assertEquals("555", AppConfig.channelId);
        assertEquals("555", DeviceUtils.getCpsId(app));
    }
}
