/*
 * Drives AccountActivity through one-key guest registration, silent login with saved accounts, the
 * saved-account picker and a JSON parse with null data. Each test opens the centre from a bare
 * host activity with every real-name and bind-phone policy off, so that pages chosen from the
 * account state do not interrupt. Each host callback is recorded as a string in results. Paging is
 * checked through pageStack, whose top is the visible page, and the registration countdown runs on
 * the main looper, which the test advances by hand.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.user.view.AccountMainView;
import com.brabevel.sdk.user.view.AccountSelectView;
import com.brabevel.sdk.user.view.FastRegisterView;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.JsonUtil;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendStub;

public class AccountActivityTest extends AppTestBase {
    /**
     * One entry per host callback, in order; tests compare the whole list, so an extra or repeated
     * callback fails.
     */
    private final List<String> results = new ArrayList<>();

    /** The host's callback, as BrabevelSdk.openAccountCenter takes it. */
    private final SdkCallback callback = new SdkCallback() {
        public void onSuccess(LoginResult r) { results.add("success " + r.openId + " " + r.accountName); }
        public void onFailure(LoginResult r) { results.add("failure " + r.openId + " " + r.accountName); }
        public void onCancel() { results.add("cancel"); }
    };

    private static String text(View page, String id) {
        // Resolves the view id from its resource name at run time, then reads the TextView's text.
        return ((TextView) page.findViewById(ResUtil.getViewId(page.getContext(), id))).getText().toString();
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private AccountActivity openAccountCenter(Activity host) throws Exception {
        // Turns off every backend policy that would push a real-name or bind-phone page after
        // login.
        backend.forceRealName = backend.offerRealName = backend.offerBindPhone = false;
        BrabevelSdk.getInstance().openAccountCenter(host, callback);
        return startNext(host);
    }

    @Test
    public void oneKeyRegistrationShowsTheGuestAccountThenFinishesTheLogin() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AccountActivity account = openAccountCenter(host);
        assertTrue(account.pageStack.peek() instanceof AccountMainView);

        account.findViewById(ResUtil.getViewId(account, "brabevel_ll_fast")).performClick();
        waitFor(() -> account.pageStack.peek() instanceof FastRegisterView);
        FastRegisterView page = (FastRegisterView) account.pageStack.peek();
        // Registration saves the new account name in prefs, and the stub's record for that name
        // supplies the expected name and password.
        BackendStub.Account guest = backend.account(PrefsStore.getString(account, "brabevel_sdk_account"));
        assertTrue(text(page, "brabevel_tv_username").endsWith(guest.name));
        assertTrue(text(page, "brabevel_tv_password").endsWith(guest.password));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the sure button shows a count from 5 to 7 in brackets, so it started
        // at 7 to 9, and seven more seconds run it out.
        assertTrue(text(page, "brabevel_btn_sure").matches(".*\\([5-7]\\)")); // counting down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        assertTrue(account.isFinishing());
        // Registration reports once, through onFailure, with the guest's open id and name.
        assertEquals(List.of("failure " + guest.openId + " " + guest.name), results);
        assertEquals("ok", toast());
        // A media-scan broadcast is the sign that the screenshot file was written.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()))); // the screenshot
        // Both tracker tags must log the event: one the login with the guest's open id, the other
        // the registration.
        assertTrue(logged("GdtTracker", "onLogin openId=" + guest.openId));
        assertTrue(logged("ToutiaoTracker", "reportRegister"));
    }

    /** A guest account from the backend, saved on the device as a login saves it. */
    private AccountResponse savedGuest() {
        AccountResponse r = ApiClient.getInstance(app).oneKeyLogin(new AppInfoParams(app));
        // Stored with its token, so the account centre can log it in by token without a password.
        AccountService.saveAccount(app, r.getOpenId(), r.getAccountName(), r.getPassword(), 0, r.getToken());
        return r;
    }

    @Test
    public void savedAccountsLogInByTokenAndCanBePickedOrDeleted() throws Exception {
        AccountResponse older = savedGuest(), newer = savedGuest();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With saved accounts the centre logs the newest one in silently and finishes without
        // showing a page.
        AccountActivity silent = openAccountCenter(host);
        waitFor(silent::isFinishing);
        assertEquals(List.of("failure " + newer.getOpenId() + " " + newer.getAccountName()), results);

        // openUserCenter shows the select page for the saved accounts instead of logging in.
        BrabevelSdk.getInstance().openUserCenter(host);
        AccountActivity account = startNext(host);
        AccountSelectView select = (AccountSelectView) account.pageStack.peek();
        select.findViewById(ResUtil.getViewId(account, "brabevel_iv_accdown")).performClick();
        PopupWindow dropDown = ReflectionHelpers.getField(select, "popupWindow");
        assertTrue(dropDown.isShowing());
        ListView list = (ListView) dropDown.getContentView();
        // Two entries, newest first, so position 1 is the older account.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1); // the older account
        assertEquals(older.getAccountName(), text(select, "brabevel_et_loginusername"));

        select.findViewById(ResUtil.getViewId(account, "brabevel_iv_accdown")).performClick();
        // Deleting row 0 removes the newer account from storage, leaving only the older one.
        list.getAdapter().getView(0, null, list).findViewById(ResUtil.getViewId(account, "brabevel_account_dele")).performClick();
        assertEquals(List.of(older.getAccountName()), AccountService.getAccounts(app).stream().map(a -> a.accountName).toList());

        // Choosing another login pushes the main page over the select page; back pops it and
        // returns the same select page instance.
        select.findViewById(ResUtil.getViewId(account, "brabevel_tv_login_other")).performClick();
        assertTrue(account.pageStack.peek() instanceof AccountMainView);
        account.onBackPressed();
        assertTrue(account.pageStack.peek() == select);

        select.findViewById(ResUtil.getViewId(account, "brabevel_btn_login")).performClick();
        waitFor(account::isFinishing);
        // Index 1, because the silent login already added the first entry.
        assertEquals("success " + older.getOpenId() + " " + older.getAccountName(), results.get(1));
    }

    @Test
    public void aRegistrationErrorWithNullDataKeepsItsStatusAndMessage() {
        // With null data, the base status and message must still be readable from the parsed
        // response.
        AccountResponse r = (AccountResponse) JsonUtil.parseObject(AccountResponse.class,
                "{\"status\":403,\"msg\":\"registration closed\",\"data\":null}");
        assertEquals("403 registration closed", r.getBaseResponse().getStatus() + " " + r.getBaseResponse().getMsg());
    }
}
