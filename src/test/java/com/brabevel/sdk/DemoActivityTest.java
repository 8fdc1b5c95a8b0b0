/*
 * Drives DemoActivity's buttons against the BackendStub and checks each SDK call's effect. It
 * covers init and event reports reaching the backend, one-key registration through
 * AccountActivity, the login result written to msgView, the pay screen opening, and logout and
 * exit clearing the saved token. Smaller tests check that an unparseable pay amount starts
 * nothing, and that the permission helpers ask for the expected permissions when SDK_INT is forced
 * to 23.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.common.view.DragFloatButton;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.util.PermissionUtil;
import com.brabevel.sdk.util.PrefsStore;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendStub;

public class DemoActivityTest extends AppTestBase {

    @Test
    public void everyButtonRunsItsSdkCallAndTheLoginGoesToTheLog() throws Exception {
        DragFloatButton.instance = null; // shared between tests; the button binds the first activity
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // The backend keeps events across tests, so the count before the click is the baseline the
        // wait compares against.
        int inits = backend.events("sdkinit").size();
        demo.sdkInitButton.performClick();
        waitFor(() -> backend.events("sdkinit").size() > inits);

        demo.loginPhoneButton.performClick(); // a new player: one-key registration
        AccountActivity login = startNext(demo);
        login.findViewById(R.id.brabevel_ll_fast).performClick();
        // The confirm button appears only after the fast path's request returns, so this waits
        // instead of idling once.
        waitFor(() -> login.findViewById(R.id.brabevel_btn_sure) != null);
        login.findViewById(R.id.brabevel_btn_sure).performClick();
        idle();
        // The saved token identifies the backend account just created, so the log text can be
        // checked against its openId.
        BackendStub.Account player = backend.accountByToken(PrefsStore.getString(app, "brabevel_sdk_token"));
        assertTrue(demo.msgView.getText().toString().startsWith("LoginResult(openId=" + player.openId));
        assertTrue(DragFloatButton.getInstance(demo).isAttachedToWindow());

        demo.createRoleButton.performClick();
        demo.roleLoginButton.performClick();
        demo.doEventButton.performClick();
        demo.doLevelEventButton.performClick();
        demo.payButton.performClick();
        assertEquals(PayActivity.class, startNext(demo).getClass());
        // The clicks only send requests. This waits until the backend has seen level-1 role
        // creation and level reports, exactly two rolelogin calls for this player and an order
        // placed with the player's token.
        waitFor(() -> reported(player, "rolecreate", "1") && reported(player, "level1", "1")
                && reported(player, "levelup", "1") && backend.calls("role/login").stream()
                        .filter(c -> player.openId.equals(c.get("openid")) && "rolelogin".equals(c.get("ename"))).count() == 2
                && backend.calls("v2/trade/order").stream().anyMatch(c -> backend.accountByToken(c.get("token")) == player));

        demo.logoutButton.performClick();
        // Logout only queues the intent, and the static flag tells AccountActivity to open for
        // login.
        assertEquals(AccountActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountActivity.launchedForLogin);
        demo.exitButton.performClick();
        assertEquals("", PrefsStore.getString(app, "brabevel_sdk_token"));
    }

    @Test
    public void aPayAmountThatIsNotANumberSendsNoOrder() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // A lone "." is not a number, so no PayActivity intent is queued.
        demo.payMoneyInput.setText(".");
        demo.payButton.performClick();
        assertNull(shadowOf(demo).getNextStartedActivity());
    }

    @Test
    public void onApi23ThePermissionsAreAskedFor() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static for the whole JVM, so finally restores it whatever the asserts do.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            PermissionUtil.requestCallPhone(demo);
            assertEquals("[android.permission.CALL_PHONE]", requested(demo));
            PermissionUtil.requestPhoneAndStorage(demo); // as initSdk asks
            assertEquals("[android.permission.READ_PHONE_STATE, android.permission.WRITE_EXTERNAL_STORAGE]", requested(demo));
            PermissionUtil.requestStorage(demo);
            assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", requested(demo));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Returns null when nothing was requested; otherwise Arrays.toString text, which the asserts
     * compare.
     */
    private static String requested(DemoActivity demo) {
        ShadowActivity.PermissionsRequest r = shadowOf(demo).getLastRequestedPermission();
        return r == null ? null : Arrays.toString(r.requestedPermissions);
    }
}
