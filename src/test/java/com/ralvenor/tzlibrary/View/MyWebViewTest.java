package com.ralvenor.tzlibrary.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.ralvenor.huanling.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyWebViewTest extends AppTestBase {

    /**
     * Only the scheme decides the handling; the full URL is passed through unchanged as the intent
     * data.
     */
    private static final String WEIXIN = "weixin://wap/pay?prepayid=wx201&package=1&sign=ab";
    private static final String ALIPAY = "alipays://platformapi/startApp?appId=20000067&url=x";

    @Test
    public void payAppUrlsGoToTheAppOrToastWhenMissing() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        MyWebView pay = activity.findViewById(R.id.pay_webview);
        WebViewClient client = shadowOf(pay).getWebViewClient();
        shadowOf(activity).clearNextStartedActivities(); // the login screen

        for (String url : new String[] {WEIXIN, ALIPAY}) {
            assertTrue(client.shouldOverrideUrlLoading(pay, url));
            Intent app = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals(url, app.getDataString());
        }
        // At least one hand-off cleared the pay view's history.
        assertTrue(shadowOf(pay).wasClearHistoryCalled());

        // No app installed to take them.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric resolves no activity for these intents, so the
        // client still returns true but shows a toast instead of starting anything.
        assertTrue(client.shouldOverrideUrlLoading(pay, WEIXIN));
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(pay, ALIPAY));
        assertEquals("未检测到支付宝", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
