/*
 * Sends page messages to the game WebView through the JsBridge object it registers, calling
 * PageBridge.send directly as the page would. It checks each action the submitFromWeb handler
 * takes: copy to the clipboard, start PayActivity with a PayRequest built from pay_param, and
 * report roles to the backend. It also checks that WeChat login URLs are neither copied nor
 * loaded, and that mixed content is blocked. Robolectric runs the test on the main looper, so send
 * calls the handler at once and results are checked right away; only the backend report is waited
 * for.
 */
package com.ralvenor.tzlibrary.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.pay.PayActivity;
import com.brabevel.sdk.pay.order.PayRequest;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.ralvenor.huanling.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyBridgeWebViewTest extends AppTestBase {

    @Test
    public void pageMessagesCopyPayReportAndKeepWechatLoginOut() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        MyBridgeWebView web = activity.findViewById(R.id.webview);
        // Returns the object BridgeWebView's constructor added under JsBridge; the cast to
        // PageBridge lets the test call send.
        BridgeWebView.PageBridge page = (BridgeWebView.PageBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // The empty callback id means no answer script is evaluated back into the page.
        page.send("submitFromWeb", "{\"type\":\"actionCopy\",\"param\":\"invite-42\"}", "");
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(activity).clearNextStartedActivities(); // the login screen
        // pay_param sits two levels down, under param.url. Each field maps to one PayRequest
        // getter checked below, with amount given as a number.
        page.send("submitFromWeb", "{\"type\":\"actionPayFun\",\"param\":{\"url\":{\"pay_param\":{\"roleId\":\"r1\","
                + "\"roleName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"S1\",\"product_id\":\"p6\","
                + "\"product_name\":\"60 gems\",\"amount\":6,\"game_order_id\":\"g-1\",\"extension\":\"ext\"}}}}", "");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The order is read from PayActivity's static currentPayRequest, not from the intent.
        PayRequest order = PayActivity.currentPayRequest;
        assertEquals("r1/Hero/s1/S1/p6/60 gems/g-1/ext", order.getRoleId() + "/" + order.getRoleName() + "/"
                + order.getServerId() + "/" + order.getServerName() + "/" + order.getProductId() + "/"
                + order.getProductName() + "/" + order.getGameOrderId() + "/" + order.getExtension());
        assertEquals(6.0, order.getAmount(), 0);
        // A pay or role message without its objects is dropped.
        page.send("submitFromWeb", "{\"type\":\"actionPayFun\",\"param\":{}}", "");
        page.send("submitFromWeb", "{\"type\":\"reportRoleInfo\",\"param\":\"hero\"}", "");
        assertNull(shadowOf(activity).getNextStartedActivity());

        String role = "role" + System.nanoTime();
        // The is_reg 0 message uses the -0 id and must produce no report call; the is_reg 1
        // message must produce a rolecreate event.
        page.send("submitFromWeb", "{\"type\":\"reportRoleInfo\",\"param\":{\"is_reg\":0,\"role_id\":\"" + role
                + "-0\"}}", "");
        page.send("submitFromWeb", "{\"type\":\"reportRoleInfo\",\"param\":{\"is_reg\":1,\"role_id\":\"" + role
                + "\",\"role_nick\":\"Hero\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"level\":3}}", "");
        // Waits for the is_reg 1 rolecreate event before checking that the earlier is_reg 0
        // message left no report call.
        waitFor(() -> backend.events("rolecreate").stream().anyMatch(e -> role.equals(e.get("role_id"))));
        assertTrue(backend.calls("report").stream().noneMatch(e -> (role + "-0").equals(e.get("role_id"))));

        // WeChat login: neither loaded nor acted on as a page message.
        page.send("submitFromWeb", "{\"type\":\"actionCopy\",\"param\":\"https://a.example/login/wechat\"}", "");
        // The clipboard still holds invite-42, so the copy action skipped the WeChat login URL.
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true keeps the WebView from loading the URL. That holds for the
        // open.weixin.qq.com connect page and for a /login/wechat path on the game host; the plain
        // game page returns false.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://open.weixin.qq.com/connect/qrconnect?appid=wx1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://game.example/login/wechat?code=1"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://game.example/index.html"));
        // The client's handling loaded no URL of its own either.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // The https game page loads no plain-http subresource.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
