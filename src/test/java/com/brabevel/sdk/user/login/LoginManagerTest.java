/*
 * Drives BrabevelSdk's login entry points from a DemoActivity against the AppTestBase backend. It
 * then reads the events the backend recorded to check each report's role, server, level and
 * extras. A role login also refreshes the saved token and starts the online heartbeat. Reports
 * arrive asynchronously, so every check waits on the recorded events through waitFor.
 */
package com.brabevel.sdk.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.LoginConfig;
import com.brabevel.sdk.SdkHelper;
import com.brabevel.sdk.analytics.OnlineHeartManager;
import com.brabevel.sdk.user.request.SessionResponse;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.util.JsonUtil;
import com.brabevel.sdk.util.PrefsStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginManagerTest extends AppTestBase {

    @Test
    public void roleLoginRefreshesTokenAndStartsHeartAndEachReportSendsItsEvent() {
        // The name is unique per run, so the registered account is new.
        String name = "role" + System.nanoTime();
        UserInfoResponse user = registerAndSave(name);
        DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
        OnlineHeartManager heart = OnlineHeartManager.getInstance(game);
        // Stopped first so that the STATE_STARTED wait below can only be met by the login.
        heart.onGameStop();

        BrabevelSdk.getInstance().login(game, config("rolelogin", 3));
        // The login is done once the saved token differs from the one saved at registration, and
        // the new token must still map to the same account.
        waitFor(() -> !user.getToken().equals(PrefsStore.getString(app, "brabevel_sdk_token")));
        String token = PrefsStore.getString(app, "brabevel_sdk_token");
        assertSame(backend.account(name), backend.accountByToken(token));
        // The rolelogin report carries the token that was saved before the refresh.
        assertEquals(user.getToken(), last(user.getOpenId(), "rolelogin", 3).get("token"));
        waitFor(() -> heart.state == OnlineHeartManager.STATE_STARTED);
        // Stopped again so the heartbeat does not keep running through the rest of the test.
        heart.onGameStop();

        BrabevelSdk.getInstance().loginWithContext(game, config("rolecreate", 4));
        BrabevelSdk.getInstance().loginAgain(game, config("dungeon", 5));
        BrabevelSdk.getInstance().switchAccount(game, config("levelup", 6));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("vip", "2");
        BrabevelSdk.getInstance().loginWithExtras(game, config("recharge", 7), extras);
        // The extras map is sent as JSON in the emap field.
        assertEquals("{\"vip\":\"2\"}", last(user.getOpenId(), "recharge", 7).get("emap"));
        last(user.getOpenId(), "rolecreate", 4);
        last(user.getOpenId(), "dungeon", 5);
        last(user.getOpenId(), "levelup", 6);

        // The checks below find a levelup report at level 12 and the named event at level 0. Both
        // carry server_id 001, not the sN of any role config above.
        SdkHelper.getInstance().onEvent(game, 12);
        SdkHelper.getInstance().trackEvent(game, "tutorial_done");
        waitFor(() -> find(user.getOpenId(), "levelup", 12) != null && find(user.getOpenId(), "tutorial_done", 0) != null);
        assertEquals("001", find(user.getOpenId(), "levelup", 12).get("server_id"));
        assertEquals("001", find(user.getOpenId(), "tutorial_done", 0).get("server_id"));
    }

    /**
     * Every field is derived from level, so last() can check all four from it; level 5 gives r5,
     * Hero5, s5 and Zone5.
     */
    private static LoginConfig config(String ename, int level) {
        LoginConfig c = new LoginConfig();
        c.setAction(ename);
        c.setRoleId("r" + level);
        c.setRoleName("Hero" + level);
        c.setServerId("s" + level);
        c.setServerName("Zone" + level);
        c.setLevel(level);
        return c;
    }

    /** Waits for the report of ename at that level from that account, and checks its role and server. */
    private static Map<String, String> last(String openId, String ename, int level) {
        waitFor(() -> find(openId, ename, level) != null);
        Map<String, String> e = find(openId, ename, level);
        assertEquals("r" + level + " Hero" + level + " s" + level + " Zone" + level,
                e.get("role_id") + " " + e.get("role_name") + " " + e.get("server_id") + " " + e.get("server_name"));
        return e;
    }

    /**
     * Scans from the newest recorded event back and returns the first match on openid and level,
     * or null. Level is compared as a decimal string.
     */
    private static Map<String, String> find(String openId, String ename, int level) {
        List<Map<String, String>> events = backend.events(ename);
        for (int i = events.size() - 1; i >= 0; i--) {
            Map<String, String> e = events.get(i);
            if (openId.equals(e.get("openid")) && String.valueOf(level).equals(e.get("level"))) return e;
        }
        return null;
    }

    @Test
    public void aRoleLoginErrorWithNullDataKeepsItsStatusAndMessage() {
        // A null data field must not lose the status and msg fields.
        SessionResponse r = (SessionResponse) JsonUtil.parseObject(SessionResponse.class,
                "{\"status\":401,\"msg\":\"token expired\",\"data\":null}");
        assertEquals("401 token expired", r.getBaseResponse().getStatus() + " " + r.getBaseResponse().getMsg());
    }
}
