/*
 * Opens the account center from a plain host activity, picks username login, and drives
 * AccountLoginView's register and login tabs. It checks the toast for each refused input, the
 * agreement dialog, and what the backend stored or recorded. Real TabHost code runs through two
 * empty shadows. Each open() builds a new AccountActivity, while the results field collects
 * callbacks across both opens.
 */
package com.brabevel.sdk.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountDbHelper;
import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** Username login and registration (AccountLoginView, two tabs). */
@Config(shadows = {AccountLoginViewTest.RealTabHost.class, AccountLoginViewTest.RealTabSpec.class})
public class AccountLoginViewTest extends AppTestBase {
    /** The built-in ShadowTabHost needs the view attached before setup(); these run the real code. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    // Each callback is recorded as a string, so one list equality checks which callbacks ran,
    // their order and their values.
    private final List<String> results = new ArrayList<>();
    private AccountActivity account;

    private AccountLoginView open() throws Exception {
        // Turns off the real-name and phone-binding offers and clears saved accounts, so every
        // open starts from the same empty list.
        backend.forceRealName = backend.offerRealName = backend.offerBindPhone = false;
        AccountDbHelper.getInstance(app).clearAccounts();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabevelSdk.getInstance().openAccountCenter(host, new SdkCallback() {
            public void onSuccess(LoginResult r) { results.add("success " + r.accountName); }
            public void onFailure(LoginResult r) { results.add("failure " + r.openId + " " + r.accountName); }
            public void onCancel() { results.add("cancel"); }
        });
        // startNext returns the AccountActivity the host started, and the click pushes the
        // username page onto pageStack, so peek returns it.
        account = startNext(host);
        account.findViewById(ResUtil.getViewId(account, "brabevel_ll_user")).performClick();
        return (AccountLoginView) account.pageStack.peek();
    }

    @Test
    public void registersThenLogsInRefusingEmptyFieldsAndAnUntickedAgreement() throws Exception {
        AccountLoginView view = open();
        TabHost tabs = view.findViewById(android.R.id.tabhost);
        // Index 1 is the register tab, tagged tab2.
        tabs.getTabWidget().getChildAt(1).performClick();
        assertEquals("tab2", tabs.getCurrentTabTag());
        String name = "r" + System.nanoTime(), password = "pw54321";
        view.etRegisterUsername.setText(name);
        // The password is still empty, so registration is refused with the empty-field toast.
        view.btnRegister.performClick();
        assertEquals(ResUtil.getStringValue(app, "brabevel_account_reg_error"), toast());
        view.etRegisterPassword.setText(password);
        view.btnRegister.performClick();
        // Registration ends by finishing the activity, and the backend then holds the account with
        // the password as typed.
        waitFor(account::isFinishing);
        String openId = backend.account(name).openId;
        assertEquals(password, backend.account(name).password);

        view = open();
        view.tvAgreement.performClick();
        // The agreement dialog shows the bundled service text asset verbatim.
        TextView text = ShadowDialog.getLatestDialog().findViewById(ResUtil.getViewId(account, "brabevel_tv_content"));
        assertEquals(DeviceUtils.readAssetText(app, "brabevel_service.txt"), text.getText().toString());
        assertTrue(text.getText().toString().startsWith("用户协议"));
        // Three attempts follow. Empty fields give the empty-field toast, filled fields with the
        // box unticked give the agreement tip, and only the ticked box sends the login.
        view.btnLogin.performClick();
        assertEquals(ResUtil.getStringValue(app, "brabevel_account_reg_error"), toast());
        view.etLoginUsername.setText(name);
        view.etLoginPassword.setText(password);
        view.btnLogin.performClick();
        assertEquals(ResUtil.getStringValue(app, "brabevel_user_agree_tip"), toast());
        view.cbAgree.setChecked(true);
        view.btnLogin.performClick();
        waitFor(account::isFinishing);
        List<Map<String, String>> logins = backend.calls("auth/account/login");
        // The last recorded login call carries this account name and a 200 status.
        assertEquals(name + " 200", logins.get(logins.size() - 1).get("account_name") + " " + logins.get(logins.size() - 1).get("_status"));
        assertEquals(List.of("failure " + openId + " " + name, "failure " + openId + " " + name), results);
    }
}
