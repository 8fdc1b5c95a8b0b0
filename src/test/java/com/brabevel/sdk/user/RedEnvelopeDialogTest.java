/*
 * Runs RedEnvelopeDialog on a plain host activity after a guest login. It checks the page it
 * loads, what its "android" bridge returns, the WeChat login round trip through WXEntryActivity,
 * and how its exit calls dismiss it. The dialog is a static singleton that is displayed a second
 * time, so the test clears it first and reopens the same instance.
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.ralvenor.huanling.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class RedEnvelopeDialogTest extends AppTestBase {

    @Test
    public void loadsTheSavedRedEnvelopePageAndAnswersItsCalls() {
        RedEnvelopeDialog.instance = null; // shared between tests
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String token = logInGuest(host);
        // An array so that the anonymous callback can write to it while the test reads it.
        boolean[] state = {false, false}; // shown, dismissed
        RedEnvelopeDialog dialog = RedEnvelopeDialog.getInstance();
        RedEnvelopeDialog.DialogCallback callback = new RedEnvelopeDialog.DialogCallback() {
            public void onShown() { state[0] = true; }
            public void onDismissed() { state[1] = true; }
        };
        dialog.display(host, callback);
        idle();
        assertTrue(state[0] && dialog.getDialog().isShowing());
        ShadowWebView web = shadowOf(dialog.webView);
        assertEquals(backend.url() + "page/red", web.getLastLoadedUrl());

        WebJsInterface page = (WebJsInterface) web.getJavascriptInterface("android");
        dialog.webView.loadUrl("https://example.com/news"); // a page on another site that it links to
        page.callGetAppkey();
        idle();
        assertNull(web.getLastEvaluatedJavascript());
        dialog.webView.loadUrl(backend.url() + "page/red");
        page.callGetAppkey();
        idle();
        // The JSON sits inside a JS string literal, so its quotes reach the script escaped as \".
        assertTrue(web.getLastEvaluatedJavascript().contains("\\\"ato\\\":\\\"" + token + "\\\""));
        page.callBindPhone();
        page.callDoReal();
        page.showToast("hello");
        idle();
        assertEquals(3, app.getSharedPreferences("brabevel_sdk", 0).getInt("brabevel_sdk_account_st", -1));
        assertEquals("hello", toast());

        // The bridge starts WeChat auth, and weChatAnswers then delivers the code, which the
        // dialog passes to the page through getWxParams.
        page.callWeixinLogin();
        idle();
        weChatAnswers("WXCODE7");
        assertEquals("javascript:getWxParams(\"{\\\"code\\\":\\\"WXCODE7\\\"}\")", web.getLastEvaluatedJavascript());

        // Exiting the page reports onDismissed and removes the fragment.
        page.callExitWeb();
        idle();
        assertTrue(state[1]);
        assertFalse(dialog.isAdded());

        // The same instance displays again with a new WebView, whose bridge is fetched afresh.
        // Exiting the account starts AccountActivity from the host and dismisses the dialog.
        dialog.display(host, callback);
        idle();
        ((WebJsInterface) shadowOf(dialog.webView).getJavascriptInterface("android")).callExitAccount();
        idle();
        assertEquals(AccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isAdded());
    }

    /** WeChat's successful auth answer, as WeChat sends it to the app's wxapi.WXEntryActivity. */
    private void weChatAnswers(String code) {
        // The response extras travel with the framing extras: token key, content, SDK version,
        // sending package, and a checksum computed from those three. Building the activity runs
        // its onCreate on this intent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdk = 638063104;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://sendresp").putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("weixin://sendresp", sdk, "com.tencent.mm"));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
