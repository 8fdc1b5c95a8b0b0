/*
 * Opens the account center, picks phone login and walks from PhoneLoginView to VerifyCodeView. It
 * covers a refused number, a sent code, a resend after the countdown, a short code, a wrong code
 * and finally the right one. Codes come from the backend's record for the phone, and server
 * answers are awaited with waitFor.
 */
package com.brabevel.sdk.user.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.util.ResUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Phone SMS login: PhoneLoginView -> VerifyCodeView. */
public class PhoneLoginViewTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndAWrongCodeShowsTheServersMessage() throws Exception {
        backend.forceRealName = backend.offerRealName = backend.offerBindPhone = false;
        List<String> results = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabevelSdk.getInstance().openAccountCenter(host, new SdkCallback() {
            public void onSuccess(LoginResult r) { results.add("success " + r.accountName); }
            public void onFailure(LoginResult r) { results.add("failure " + r.openId + " " + r.accountName); }
            public void onCancel() { results.add("cancel"); }
        });
        AccountActivity account = startNext(host);
        account.findViewById(ResUtil.getViewId(account, "brabevel_ll_phone")).performClick();
        PhoneLoginView phoneView = (PhoneLoginView) account.pageStack.peek();

        // Ten digits with a leading 2 is refused, and the phone page stays on top of the page
        // stack.
        phoneView.phoneInput.setText("2380013800");
        phoneView.nextButton.performClick();
        assertEquals(ResUtil.getStringValue(app, "brabevel_input_phone_error"), toast());
        assertTrue(account.pageStack.peek() == phoneView);

        // A unique 11-digit number starting with 13, so each run registers a new account; a
        // remainder of 42 gives 13000000042.
        String phone = "13" + String.format("%09d", System.nanoTime() % 1000000000);
        phoneView.phoneInput.setText(phone);
        phoneView.nextButton.performClick();
        VerifyCodeView verify = (VerifyCodeView) account.pageStack.peek();
        waitFor(() -> ResUtil.getStringValue(app, "brabevel_getvcode_suc").equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the countdown ends
        int shown = ShadowToast.shownToastCount();
        verify.resendText.performClick(); // asks for a new code
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // Both the first send and the resend reached the backend for this number.
        assertEquals(2, backend.calls("auth/phone/sms").stream().filter(c -> phone.equals(c.get("phone_number"))).count());
        String code = backend.lastCode(phone);

        // Five digits is refused with the code-error toast.
        verify.codeInput.setText("12345");
        verify.loginButton.performClick();
        assertEquals(ResUtil.getStringValue(app, "brabevel_vcode_error"), toast());
        // One past the real code, wrapped and padded to six digits, so it always differs from the
        // code; 999999 gives 000000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        verify.codeInput.setText(wrong + "9"); // the seventh digit is dropped
        assertEquals(wrong, verify.codeInput.getContent());
        verify.loginButton.performClick();
        // The server's own message is shown as the toast.
        waitFor(() -> "wrong or expired code".equals(toast()));

        verify.codeInput.setText(code);
        verify.loginButton.performClick();
        // The right code logs in and creates an account whose phone is this number.
        waitFor(account::isFinishing);
        assertEquals(phone, backend.account(phone).phone);
        assertEquals(List.of("failure " + backend.account(phone).openId + " " + phone), results);
    }
}
