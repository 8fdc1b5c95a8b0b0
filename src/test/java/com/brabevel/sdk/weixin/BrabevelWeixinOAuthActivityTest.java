/*
 * Checks WeChat login through BrabevelWeixinOAuthActivity. The auth request sent to WeChat must
 * carry the app id fetched from the backend. Answers delivered to WXEntryActivity either pass the
 * code to the callback or only close the activity. Answers are framed as WeChat frames them, and a
 * WeChat package is installed in the shadow PackageManager for the SDK's check.
 */
package com.brabevel.sdk.weixin;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.user.login.LoginManager;
import com.brabevel.sdk.util.PrefsStore;
import com.ralvenor.huanling.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrabevelWeixinOAuthActivityTest extends AppTestBase {

    @Test
    public void authRequestGoesWithSavedAppIdAndTheAnswerBringsTheCode() throws Exception {
        backend.setWechatAppId("1001", "wx5f3a9c");
        LoginManager.fetchWechatAppId(app);
        // fetchWechatAppId saves the id asynchronously, and the wait ends once the preference is
        // set.
        waitFor(() -> !PrefsStore.getString(app, "brabevel_weixin_appid").isEmpty());
        installWeChat();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] code = new String[1];

        BrabevelWeixinOAuthActivity.startAuth(host, c -> code[0] = c);
        // The request is an intent to WeChat's package whose content URL carries the saved app id.
        Intent req = shadowOf(host).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        assertEquals("weixin://sendreq?appid=wx5f3a9c", req.getStringExtra("_mmessage_content"));
        // Reading the request back with the SDK's own class gives the scope and the state to echo.
        SendAuth.Req sent = new SendAuth.Req(req.getExtras());
        assertEquals("snsapi_userinfo", sent.scope);

        // The answer echoes the request's state, so the code reaches the callback and the entry
        // activity finishes.
        WXEntryActivity entry = answer(0, "AUTHCODE1", sent.state);
        assertEquals("AUTHCODE1", code[0]);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aCancelledAnswerOrAForeignIntentOnlyCloses() throws Exception {
        String[] code = new String[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrabevelWeixinOAuthActivity.startAuth(host, c -> code[0] = c);
        // errCode -2 is the WeChat SDK's user-cancel code: the callback gets no code and the
        // activity still finishes.
        assertTrue(answer(-2, "AUTHCODE2", "brabevel_weixin_login").isFinishing());
        assertNull(code[0]);

        // An intent with a command type but no WeChat framing must also just finish.
        Intent foreign = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 1);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, foreign).setup().get().isFinishing());
    }

    /** WeChat's answer to the app's wxapi.WXEntryActivity, framed as WeChat frames it. */
    private WXEntryActivity answer(int errCode, String authCode, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = authCode;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = 638063104;
        Intent intent = new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdk, "com.tencent.mm"));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** WeChat as the WeChat SDK checks it: com.tencent.mm signed with the certificate the SDK holds. */
    private void installWeChat() throws Exception {
        byte[] cls;
        // The SDK class file is read as raw bytes from the classpath, next to IWXAPI.
        try (InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            cls = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to one char, so ASCII hex stored in the class file can be
        // matched as text. The first hex run starting with this prefix becomes the signature.
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(cls, ISO_8859_1));
        // Fails here if no such run is found.
        assertTrue(cert.find());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Signature takes the hex string, and installing the package makes com.tencent.mm visible
        // to the SDK's check.
        wx.signatures = new Signature[] {new Signature(cert.group())};
        shadowOf(app.getPackageManager()).installPackage(wx);
    }
}
