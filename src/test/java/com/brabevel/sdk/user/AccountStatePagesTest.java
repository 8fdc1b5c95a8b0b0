/*
 * Logs a saved guest in silently through openAccountCenter with backend policies switched on, then
 * follows the pages AccountActivity pushes: forced real-name, offered real-name, and the
 * phone-binding tip and form. The policy flags are set before logIn, because the pages are chosen
 * from the state that login returns, and they are reset after every test. Each path ends with
 * exactly one failure entry carrying the guest's name, and the first test also checks the stored
 * state bits.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.user.view.BindPhoneTipView;
import com.brabevel.sdk.user.view.BindPhoneView;
import com.brabevel.sdk.user.view.RealNameView;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.BackendStub;

/** AccountActivity.showAccountView after a login: the pages the account state bits ask for. */
public class AccountStatePagesTest extends AppTestBase {
    /**
     * Callback entries in arrival order, compared whole so that a duplicate report fails.
     */
    private final List<String> results = new ArrayList<>();
    private AccountActivity account;
    private AccountResponse guest;

    @After
    public void resetPolicy() {
        // The flags live on the shared backend and would otherwise carry into later tests.
        backend.forceRealName = backend.offerRealName = backend.offerBindPhone = false;
    }

    /** Logs a saved guest in the way openAccountCenter does: silently, by its token. */
    private void logIn() throws Exception {
        // A fresh guest for each test, saved with its token, so openAccountCenter takes the silent
        // token login.
        guest = ApiClient.getInstance(app).oneKeyLogin(new AppInfoParams(app));
        AccountService.saveAccount(app, guest.getOpenId(), guest.getAccountName(), guest.getPassword(), 0, guest.getToken());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabevelSdk.getInstance().openAccountCenter(host, new SdkCallback() {
            public void onSuccess(LoginResult r) { results.add("success " + r.accountName); }
            public void onFailure(LoginResult r) { results.add("failure " + r.accountName); }
            public void onCancel() { results.add("cancel"); }
        });
        account = startNext(host);
        // Waits until the login has pushed a page or, having none to show, has finished the
        // activity.
        waitFor(() -> !account.pageStack.isEmpty() || account.isFinishing());
    }

    private void click(View page, String id) {
        page.findViewById(ResUtil.getViewId(account, id)).performClick();
    }

    private void type(View page, String id, String text) {
        ((TextView) page.findViewById(ResUtil.getViewId(account, id))).setText(text);
    }

    @Test
    public void forcedRealNameThenPhoneBindingEndTheLogin() throws Exception {
        backend.forceRealName = true;
        backend.offerBindPhone = true;
        logIn();
        RealNameView realName = (RealNameView) account.pageStack.peek();
        // The forced real-name page hides the close button.
        assertEquals(View.GONE, account.closeButton.getVisibility());
        type(realName, "brabevel_edt_name", "张三");
        // An 18-character ID ending in X; the backend must store it exactly as typed.
        type(realName, "brabevel_edt_card", "11010519491231002X");
        click(realName, "brabevel_btn_real");
        waitFor(() -> account.pageStack.peek() instanceof BindPhoneTipView);
        BackendStub.Account a = backend.account(guest.getAccountName());
        assertEquals("11010519491231002X", a.idNumber);

        click(account.pageStack.peek(), "brabevel_bt_tobind");
        BindPhoneView bind = (BindPhoneView) account.pageStack.peek();
        // The last eight digits of the clock, zero-padded, keep runs from sharing a number: a
        // remainder of 1234 gives 13900001234.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(bind, "brabevel_edt_phone", phone);
        click(bind, "brabevel_bt_getverify");
        // The code is sent asynchronously; the stub records the last code for each phone, and the
        // test types it back.
        waitFor(() -> backend.lastCode(phone) != null);
        type(bind, "brabevel_edt_code", backend.lastCode(phone));
        click(bind, "brabevel_btn_bind");
        waitFor(account::isFinishing);
        assertEquals(phone, a.phone);
        assertEquals(List.of("failure " + guest.getAccountName()), results);
        // Bits 0, 1, 2 and 4 are set: 1 | 2 | 4 | 16 = 23.
        assertEquals(1 | 2 | 4 | 16, PrefsStore.getInt(app, "brabevel_sdk_account_st"));
    }

    @Test
    public void offeredRealNameComesFirstAndBothOffersCanBeLeft() throws Exception {
        backend.offerRealName = true;
        backend.offerBindPhone = true;
        logIn();
        // The offer page is shown without the title bar.
        assertEquals(View.GONE, account.titleBar.getVisibility());
        click(account.pageStack.peek(), "brabevel_bt_toreal");
        RealNameView realName = (RealNameView) account.pageStack.peek();
        // Real-name is offered here rather than forced, so close stays visible, unlike the forced
        // case.
        assertEquals(View.VISIBLE, account.closeButton.getVisibility());
        click(realName, "brabevel_btn_real");
        // Submitting with empty fields gives the registration-error toast before any request.
        assertEquals(ResUtil.getStringValue(app, "brabevel_account_reg_error"), toast());
        type(realName, "brabevel_edt_name", "张三");
        // Month 13 in the birth-date digits makes the ID invalid on the device.
        type(realName, "brabevel_edt_card", "11010519491331002X");
        click(realName, "brabevel_btn_real");
        assertEquals(ResUtil.getStringValue(app, "brabevel_input_card_error"), toast());

        // Closing the real-name page moves on to the phone-binding tip instead of ending the
        // login.
        account.closeButton.performClick();
        assertTrue(account.pageStack.peek() instanceof BindPhoneTipView);
        click(account.pageStack.peek(), "brabevel_bt_tobind_not");
        assertTrue(account.isFinishing());
        assertEquals(List.of("failure " + guest.getAccountName()), results);
        // Neither refused attempt reached verification, so no real name was stored.
        assertEquals(null, backend.account(guest.getAccountName()).realName);
    }

    @Test
    public void backOnTheBindPageThatReplacedItsTipLeavesCloseWorking() throws Exception {
        backend.offerBindPhone = true;
        logIn();
        // The bind click replaces the tip with the bind page, so a back press has no page left to
        // pop.
        click(account.pageStack.peek(), "brabevel_bt_tobind");
        assertEquals(View.VISIBLE, account.closeButton.getVisibility());
        account.onBackPressed(); // the root page stays
        // Close must still finish the activity and report once after that back press.
        account.closeButton.performClick();
        assertTrue(account.isFinishing());
        assertEquals(List.of("failure " + guest.getAccountName()), results);
    }
}
