/*
 * Runs the payment flow against the backend stub. A pay request from the demo button, from
 * SdkHelper.payWithCallback or from BrabevelSdk.pay creates an order carrying the host's role,
 * server and product fields. PayActivity then loads the pay page for that order with the account
 * token. The page calls back through the WebView's JavaScript interface, which hands out the app
 * key only while the pay page's own URL is loaded, reports the pay result and closes the activity.
 * The third test covers the checks made before any of this: with no network the request stops at a
 * toast, and an unverified account gets a tip offering real-name verification.
 */
package com.brabevel.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.PayOrder;
import com.brabevel.sdk.R;
import com.brabevel.sdk.SdkHelper;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.user.request.AccountLoginRequest;
import com.brabevel.sdk.user.request.RealNameRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.utils.WebJsInterface;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendStub;

public class PayActivityTest extends AppTestBase {

    @Test
    public void demoPayCreatesOrderLoadsPageAndReportsPaid() throws Exception {
        UserInfoResponse user = signIn(true);
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.openId = user.getOpenId(); // as its login callback sets it
        demo.findViewById(R.id.bt_pay).performClick();
        PayActivity pay = startNext(demo);
        waitFor(() -> shadowOf(pay.webView).getLastLoadedUrl() != null);

        // Takes the newest recorded order, the one this pay click created.
        BackendStub.Order order = backend.orders().get(backend.orders().size() - 1);
        Map<String, String> p = order.params;
        assertEquals("test001", p.get("product_id"));
        assertEquals(user.getOpenId(), p.get("role_id"));
        assertEquals("s001", p.get("server_id"));
        assertEquals("1.0", p.get("amount"));
        assertEquals("789453622", p.get("game_order_id"));
        // The product name is percent-encoded in the query; the order id comes from the stub's
        // order and the token from the signed-in account.
        assertEquals(backend.url() + "page/pay?productName=%E5%85%83%E5%AE%9D&amount=1.0&orderId=" + order.orderId
                + "&ato=" + user.getToken(), shadowOf(pay.webView).getLastLoadedUrl());

        WebJsInterface page = (WebJsInterface) shadowOf(pay.webView).getJavascriptInterface("android");
        page.callGetAppkey();
        // The key reaches the page by evaluating JavaScript in it, so the test waits for an
        // evaluation rather than a return value.
        waitFor(() -> shadowOf(pay.webView).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(pay.webView).getLastEvaluatedJavascript().contains("a7c3e9f1b5d2408e6c1f9a3b7d5e2c48"));

        // 200 reports the order as paid; the demo then ends its message view with the success line
        // and the tracker logs a successful pay of amount 1.
        page.payResult(200);
        page.callExitWeb();
        waitFor(pay::isFinishing);
        assertTrue(demo.msgView.getText().toString().endsWith("支付成功\n"));
        assertTrue(ShadowLog.getLogsForTag("ToutiaoTracker").stream()
                .anyMatch(l -> l.msg.equals("onPay name=元宝 productId=test001 amount=1 success=true")));
    }

    @Test
    public void helperPayWithholdsKeysFromOtherOriginsAndReportsNotPaid() throws Exception {
        signIn(true);
        DemoActivity host = Robolectric.buildActivity(DemoActivity.class).setup().get();
        PayOrder order = new PayOrder();
        order.roleId = "r9";
        order.roleName = "Hero";
        order.serverId = "s9";
        order.serverName = "North";
        order.productId = "gem6";
        order.productName = "Gems";
        order.amount = 6;
        boolean[] closed = {false};
        SdkHelper.getInstance().payWithCallback(host, order, new StateCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
                closed[0] = true;
            }
        });
        PayActivity pay = startNext(host);
        waitFor(() -> shadowOf(pay.webView).getLastLoadedUrl() != null);
        Map<String, String> p = backend.orders().get(backend.orders().size() - 1).params;
        // Every role, server and product field of the PayOrder must reach the order request
        // unchanged.
        assertEquals("r9 Hero s9 North gem6 Gems", p.get("role_id") + " " + p.get("role_name") + " "
                + p.get("server_id") + " " + p.get("server_name") + " " + p.get("product_id") + " " + p.get("product_name"));

        WebJsInterface page = (WebJsInterface) shadowOf(pay.webView).getJavascriptInterface("android");
        String payUrl = shadowOf(pay.webView).getLastLoadedUrl();
        // One URL has a different host; the other has the pay page's path on another address and
        // port. Neither may receive the key, so a matching path alone is not enough.
        for (String other : new String[] {"https://evil.example/pay", "http://127.0.0.1:1/page/pay"}) {
            pay.webView.loadUrl(other);
            page.callGetAppkey();
            waitFor(() -> true);
            assertNull(shadowOf(pay.webView).getLastEvaluatedJavascript());
        }
        // Loading the recorded pay URL again brings the key back, showing the refusals came from
        // the loaded URL and not from an interface that answers only once.
        pay.webView.loadUrl(payUrl);
        page.callGetAppkey();
        waitFor(() -> shadowOf(pay.webView).getLastEvaluatedJavascript() != null);

        // 500 reports the order as not paid; payWithCallback's onClose still fires when the page
        // exits.
        page.payResult(500);
        page.callExitWeb();
        waitFor(pay::isFinishing);
        assertTrue(closed[0]);
    }

    @Test
    public void payWithoutNetworkToastsAndUnverifiedAccountGetsRealNameTip() throws Exception {
        signIn(false);
        DemoActivity host = Robolectric.buildActivity(DemoActivity.class).setup().get();
        PayOrder order = new PayOrder();
        order.amount = 1;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored, then clears it so the pay call sees no
        // connection.
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BrabevelSdk.getInstance().pay(host, order);
        // No activity starts, and the network error toast is shown instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("网络异常，请稍后重试", toast());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        BrabevelSdk.getInstance().pay(host, order);
        PayActivity pay = startNext(host);
        String msg = "Real-name verification is required before paying";
        // The tip is shown from PayActivity after it starts, so the wait polls the latest dialog
        // until it is showing with this message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.brabevel_aa_tip_content) instanceof TextView
                && msg.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.brabevel_aa_tip_content)).getText().toString()));
        Dialog tip = ShadowDialog.getLatestDialog();
        View toRealName = tip.findViewById(R.id.brabevel_aa_torealname);
        assertEquals(View.VISIBLE, toRealName.getVisibility());
        toRealName.performClick();
        // The link starts RealNameActivity from the pay activity and finishes the pay activity,
        // leaving the payment.
        assertEquals(RealNameActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    /** A registered account saved as logged in; verified as an adult when asked. */
    private UserInfoResponse signIn(boolean realNamed) {
        String name = "pay" + System.nanoTime();
        ApiClient api = ApiClient.getInstance(app);
        // Registers and verifies through ApiClient, without the UI, using an adult birth date for
        // the ID.
        UserInfoResponse r = api.register(new AccountLoginRequest(app, name, "secret1"));
        if (realNamed) {
            r = api.realNameVerify(new RealNameRequest("Li Lei", idNumber("19900307"), r.getToken()));
        }
        // Saved as the logged-in account, whose token the pay flow sends with the order.
        PrefsStore.saveAccount(app, r, name);
        return r;
    }
}
