/*
 * Drives the real-name form through four submissions. An empty name and an ID of the wrong length
 * are refused on the device without calling the verify endpoint. A well-formed ID with a wrong
 * check digit is refused by the backend and leaves the form open. A valid adult ID closes the
 * form, sets bit 0 of the stored account state and records the trimmed name on the backend.
 */
package com.brabevel.sdk.antiaddiction.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RealNameActivityTest extends AppTestBase {

    @Test
    public void refusesEmptyNameAndBadIdThenVerifiesAnAdultAndSetsStateBit0() {
        String name = "real" + System.nanoTime();
        UserInfoResponse user = registerAndSave(name);
        // State 8 has bit 0 clear, so success must turn it into 9 (8 | 1) and leave bit 3 set.
        PrefsStore.putInt(app, "brabevel_sdk_account_st", 8);
        Intent intent = new Intent(app, RealNameActivity.class).putExtra("is_can_cancel", true);
        RealNameActivity form = Robolectric.buildActivity(RealNameActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, form.closeButton.getVisibility());
        // Baseline count of verify requests, so the later equality proves the two refused
        // submissions never reached the backend.
        int calls = backend.calls("v2/auth/idnumber/verify").size();
        String good = idNumber("19900307");

        form.cardInput.setText(good);
        form.submitButton.performClick();
        assertEquals("账号和密码不能为空", toast());
        form.nameInput.setText(" Li Lei ");
        // Fourteen digits is too short for an 18-character ID, so the form refuses it before any
        // request.
        form.cardInput.setText("11010119900307");
        form.submitButton.performClick();
        assertEquals("请输入正确的身份证号", toast());
        assertEquals(calls, backend.calls("v2/auth/idnumber/verify").size());

        char wrong = good.charAt(17) == '0' ? '1' : '0'; // well formed, but a wrong check digit
        form.cardInput.setText(good.substring(0, 17) + wrong);
        form.submitButton.performClick();
        waitFor(() -> "invalid ID number".equals(toast()));
        assertFalse(form.isFinishing());

        form.cardInput.setText(good);
        form.submitButton.performClick();
        waitFor(form::isFinishing);
        assertEquals(9, PrefsStore.getInt(app, "brabevel_sdk_account_st"));
        assertTrue(backend.account(name).isRealNamed());
        assertEquals("Li Lei", backend.account(name).realName);
    }
}
