/*
 * Drives HomeActivity under Robolectric after a guest login from AppTestBase. It checks the URL
 * its WebView loads, what its page bridge named "android" answers, and how its buttons and
 * WebViewClient react. Bridge calls are posted, so each is followed by idle() before the shadow's
 * last evaluated script or the saved preferences are read. Each test builds its own HomeActivity
 * and reads closing through isFinishing().
 */
package com.brabevel.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.user.utils.WebJsInterface;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void loadsTheSavedHomeWithTheAccountAnswersThePageAndWalksItsHistory() throws Exception {
        // The guest login must come first: the URL asserted right after setup already carries this
        // token and account name.
        String token = logInGuest(Robolectric.buildActivity(Activity.class).setup().get());
        String name = backend.accountByToken(token).name;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowWebView web = shadowOf(home.webView);
        assertEquals(backend.url() + "page/home?ato=" + token + "&accountName=" + name + "&accountSt=0",
                web.getLastLoadedUrl());

        WebJsInterface page = (WebJsInterface) web.getJavascriptInterface("android");
        String homeUrl = web.getLastLoadedUrl();
        home.webView.loadUrl("https://example.com/news"); // a page on another site that it links to
        page.callGetAppkey();
        idle();
        // No script was evaluated, so callGetAppkey sends no keys or token while another site's
        // page is current.
        assertNull(web.getLastEvaluatedJavascript());
        home.webView.loadUrl(homeUrl);
        page.callGetAppkey();
        idle();
        String js = web.getLastEvaluatedJavascript();
        // The script has the form javascript:getParams("…"), with the JSON inside a JS string
        // literal. Cutting the prefix and the final parenthesis leaves that quoted literal, which
        // JSONTokener.nextValue unescapes to the JSON text: "{\"appid\":\"1001\"}" becomes
        // {"appid":"1001"}.
        String quoted = js.substring("javascript:getParams(".length(), js.length() - 1);
        JSONObject params = new JSONObject((String) new JSONTokener(quoted).nextValue());
        assertEquals("1001", params.getString("appid"));
        assertEquals("a7fb293b64d2eb8096f6926cec70bf57", params.getString("appkey"));
        assertEquals(token, params.getString("ato"));
        assertEquals(name, params.getString("accountName"));

        page.callBindPhone();
        page.callDoReal();
        idle();
        // The URL started the status at 0, and after the two calls the saved value reads 3; -1
        // would mean the key was never written.
        assertEquals(3, app.getSharedPreferences("brabevel_sdk", 0).getInt("brabevel_sdk_account_st", -1));

        web.pushEntryToHistory(web.getLastLoadedUrl()); // the home page, then a page it links to
        web.pushEntryToHistory(backend.url() + "page/red");
        // With one entry behind and one ahead in the shadow history, each button must call the
        // WebView exactly once instead of closing the activity. Compare the back press with no
        // history in the next test.
        home.backButton.performClick();
        home.forwardButton.performClick();
        home.refreshButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        assertFalse(home.isFinishing());
        // callExitWeb is how the page closes the home screen, and isFinishing turns true only
        // after the posted call runs.
        page.callExitWeb();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void userExitReopensLoginAndGoToGameOrBackOnTheFirstPageClose() {
        // Exiting the account finishes the home screen and starts AccountActivity with its static
        // launchedForLogin flag set.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((WebJsInterface) shadowOf(home.webView).getJavascriptInterface("android")).callExitAccount();
        idle();
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountActivity.launchedForLogin);
        assertTrue(home.isFinishing());

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both gotoGameLayout and a back press with no WebView history close the screen. Each runs
        // on a fresh activity so one finish cannot hide the other.
        home.gotoGameLayout.performClick();
        assertTrue(home.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.backButton.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLoadErrorKeepsTheErrorShownPastThePageFinishUntilTheNextStart() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView web = home.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        // The client's callbacks are called directly, in the order a WebView makes them; a start
        // shows the loading layout and hides the page.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, home.loadingLayout.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // A main-frame error reported between start and finish must survive onPageFinished: the
        // error image stays and the page stays hidden.
        client.onReceivedError(web, request(url, true), error(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED"));
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, home.errorImage.getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        client.onPageStarted(web, url, null); // the refresh button's reload
        client.onPageFinished(web, url);
        // A clean start and finish clears the earlier error, so the error state lasts only until
        // the next load begins.
        assertEquals(View.GONE, home.errorImage.getVisibility());
        assertEquals(View.GONE, home.loadingLayout.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aFailedImageLeavesThePageShownAndAPhoneLinkWithoutADialerIsIgnored() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView web = home.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null);
        // mainFrame is false, so this is a failed sub-resource, and it must not swap the page for
        // the error image.
        client.onReceivedError(web, request(backend.url() + "logo.png", false),
                error(WebViewClient.ERROR_FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND"));
        client.onPageFinished(web, url);
        assertEquals(View.GONE, home.errorImage.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());

        shadowOf(app).checkActivities(true); // a tablet: nothing answers ACTION_DIAL
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. Returning true without throwing and without finishing shows
        // the client absorbs the missing dialer.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertFalse(home.isFinishing());
    }

    /**
     * The URL and the main-frame flag are the values under test; the other methods return fixed
     * values, with null headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * WebResourceError is abstract, so this anonymous subclass returns the given code and
     * description.
     */
    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }
}
