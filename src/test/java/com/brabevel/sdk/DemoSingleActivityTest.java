/*
 * Drives DemoSingleActivity's buttons against the BackendStub. A fast login with no saved account
 * makes a guest whose openId must head msgView. The event and pay buttons must reach the backend,
 * and exit must clear the saved token.
 */
package com.brabevel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.BackendStub;

public class DemoSingleActivityTest extends AppTestBase {

    @Test
    public void everyButtonRunsItsSdkHelperCallAndTheLoginGoesToTheLog() throws Exception {
        DemoSingleActivity demo = Robolectric.buildActivity(DemoSingleActivity.class).setup().get();
        int inits = backend.events("sdkinit").size();
        demo.sdkInitButton.performClick();
        waitFor(() -> backend.events("sdkinit").size() > inits);

        demo.loginFastButton.performClick(); // no saved account: a guest account
        // The login completes asynchronously; text in msgView shows the callback ran.
        waitFor(() -> demo.msgView.getText().length() > 0);
        BackendStub.Account guest = backend.accountByToken(PrefsStore.getString(app, "brabevel_sdk_token"));
        assertTrue(demo.msgView.getText().toString().startsWith("LoginResult(openId=" + guest.openId));

        demo.doEventButton.performClick();
        demo.doLevelEventButton.performClick();
        demo.payButton.performClick();
        assertEquals(PayActivity.class, startNext(demo).getClass());
        // These calls report rolecreate and level1 at level 0 and levelup at 3, and the order must
        // carry amount 0.01 and the guest's token.
        waitFor(() -> reported(guest, "rolecreate", "0") && reported(guest, "level1", "0")
                && reported(guest, "levelup", "3") && backend.calls("v2/trade/order").stream()
                        .anyMatch(c -> backend.accountByToken(c.get("token")) == guest && "0.01".equals(c.get("amount"))));

        demo.exitButton.performClick();
        assertEquals("", PrefsStore.getString(app, "brabevel_sdk_token"));
    }
}
