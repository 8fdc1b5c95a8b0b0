/*
 * Calls SdkHelper's public methods from a bare Activity and checks their effects in prefs, in
 * Robolectric's log and at the BackendStub. The order matters. The first openAccount registers a
 * guest and saves its account name, openid and token. The second openAccount logs in with that
 * saved token, and initView at the end clears the login.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The single-package API: SdkHelper. */
public class SdkHelperTest extends AppTestBase {

    /**
     * Matches the exact message against any line ShadowLog captured for the tag.
     */
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private static boolean reported(String ename, String openId) {
        return backend.events(ename).stream().anyMatch(e -> openId.equals(e.get("openid")));
    }

    @Test
    public void openAccountRegistersAGuestThenLogsTheSavedOneInAndInitSdkReports() throws Exception {
        SdkHelper sdk = SdkHelper.getInstance();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // Records each callback as a string so order and contents can be asserted; a completed
        // openAccount arrives through onFailure, so "failure" entries are the expected ones.
        SdkCallback callback = new SdkCallback() {
            public void onSuccess(LoginResult r) { results.add("success " + r.accountName); }
            public void onFailure(LoginResult r) { results.add("failure " + r.openId + " " + r.accountName); }
            public void onCancel() { results.add("cancel"); }
        };

        sdk.openAccount(host, callback);
        waitFor(() -> !results.isEmpty());
        // The account name saved in prefs finds the backend account, whose openId both the
        // callback and the openid pref must carry.
        String name = PrefsStore.getString(app, "brabevel_sdk_account"), openId = backend.account(name).openId;
        assertEquals("failure " + openId + " " + name, results.get(0));
        assertEquals(openId, PrefsStore.getString(app, "brabevel_sdk_openid"));
        waitFor(() -> reported("rolecreate", openId));
        assertTrue(logged("GdtTracker", "reportRegister"));

        sdk.initSdk(host);
        waitFor(() -> reported("sdkinit", openId));

        String firstToken = PrefsStore.getString(app, "brabevel_sdk_token");
        sdk.openAccount(host, callback);
        waitFor(() -> results.size() == 2);
        assertEquals("failure " + openId + " " + name, results.get(1));
        // The last auth/token call must carry the first login's token and have been answered 200.
        // That shows the second openAccount reused the saved token rather than registering again.
        Map<String, String> tokenLogin = backend.calls("auth/token").get(backend.calls("auth/token").size() - 1);
        assertEquals(firstToken + " 200", tokenLogin.get("token") + " " + tokenLogin.get("_status"));

        sdk.onResume(host);
        sdk.onPause(host);
        // onResume and onPause reach the trackers, checked through their log lines.
        assertTrue(logged("ToutiaoTracker", "onResume " + host.getClass().getName()));
        assertTrue(logged("ToutiaoTracker", "onPause " + host.getClass().getName()));
        assertTrue(logged("GdtTracker", "onPause"));

        sdk.initView(host);
        // After initView the token pref is empty and the SDK reports no logged-in user.
        assertEquals("", PrefsStore.getString(app, "brabevel_sdk_token"));
        assertEquals(false, BrabevelSdk.getInstance().isUserLoggedIn(app));
    }
}
