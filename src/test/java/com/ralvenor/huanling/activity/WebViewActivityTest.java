/*
 * Checks WebViewActivity from launch to the game page. Launch sends an sdkinit event to the test
 * backend and opens AccountActivity. A fast registration there makes the WebView load the game
 * URL, with the account and device as query parameters. The WebViewClient's finish and error
 * callbacks then switch the splash and error views. The last test feeds onReceivedError directly
 * through loadError to check which failed subresource requests count as page errors.
 */
package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.view.FastRegisterView;
import com.brabevel.sdk.util.ResUtil;
import com.ralvenor.huanling.application.MyApplication;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.BackendStub;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void launchReportsSdkInitAndOpensLogin() {
        assertEquals(MyApplication.class, app.getClass());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Waits for the sdkinit event to reach the backend before looking at the started activity.
        waitFor(() -> !backend.events("sdkinit").isEmpty());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginLoadsGamePageSplashHidesErrorRetries() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AccountActivity login = startNext(activity);
        // Taps the fast-login entry, waits until FastRegisterView is on top of the page stack,
        // then confirms; the account this creates is looked up below by the URL's accountName
        // parameter.
        login.findViewById(ResUtil.getViewId(login, "brabevel_ll_fast")).performClick();
        waitFor(() -> login.pageStack.peek() instanceof FastRegisterView);
        login.findViewById(ResUtil.getViewId(login, "brabevel_btn_sure")).performClick();

        WebView web = activity.findViewById(R.id.webview);
        // The game URL is loaded only after login completes, so waiting for any loaded URL waits
        // for the whole login round trip.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        Uri game = Uri.parse(url);
        String name = game.getQueryParameter("accountName");
        BackendStub.Account account = backend.account(name);
        // name is the assert message, so a failed lookup reports which accountName the URL
        // carried.
        assertNotNull(name, account);
        assertEquals("game.example", game.getHost());
        assertEquals("android", game.getQueryParameter("platform"));
        assertEquals("1001", game.getQueryParameter("app_id"));
        assertEquals("10001", game.getQueryParameter("channel_id"));
        assertEquals("0", game.getQueryParameter("notch_height"));
        assertEquals(account.openId, game.getQueryParameter("uuid"));
        assertEquals(Build.MODEL, game.getQueryParameter("phone_model"));
        assertEquals(Build.VERSION.RELEASE, game.getQueryParameter("sys_ver"));
        // The CPU name is put into the URL with no spaces.
        assertFalse(game.getQueryParameter("cpu_name").contains(" "));

        View splash = activity.findViewById(R.id.web_splash);
        View error = activity.findViewById(R.id.web_error_ll);
        assertEquals(View.VISIBLE, splash.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished is called directly on the activity's own client, which hides the splash.
        client.onPageFinished(web, url);
        assertEquals(View.GONE, splash.getVisibility());

        // A main-frame error shows the error layout. Tapping its text reloads once, hides the
        // error as INVISIBLE (not GONE) and shows the splash again for the new load.
        loadError(web, url, true);
        assertEquals(View.VISIBLE, error.getVisibility());
        activity.findViewById(R.id.web_error_text).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, splash.getVisibility());
    }

    @Test
    public void onlyAnHtmlPageWithAQueryShowsASubresourceError() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        View error = activity.findViewById(R.id.web_error_ll);
        // Non-main-frame errors: a script with a query string and an .html page without one both
        // leave the error layout INVISIBLE; only an .html page with a query string shows it.
        loadError(web, "https://game.example/js/app.js?v=1a2b3c4d5e", false);
        loadError(web, "https://game.example/index.html", false);
        assertEquals(View.INVISIBLE, error.getVisibility());
        loadError(web, "https://game.example/index.html?v=1a2b3c4d5e", false);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    /** The error callback a device's WebView (API 23+) gives for a failed request. */
    private static void loadError(WebView web, String url, boolean mainFrame) {
        // Only the URL and the main-frame flag vary between calls; the other request fields are
        // fixed values.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            // Every call gets the same ERROR_CONNECT error, so only the URL and the frame decide
            // what the client does.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // Calls the three-argument onReceivedError overload, the one that carries a
        // WebResourceRequest.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
    }
}
