/*
 * Drives one WebViewActivity through its lifecycle with a Robolectric ActivityController and
 * checks what each step sets off. A connectivity broadcast resizes the content view. Pause and
 * resume reopen the login screen unless a login is stored, and they reach the online heart and the
 * trackers, seen through ShadowLog. The back key walks the web history, then logs out and
 * finishes. All steps share one activity and build on each other's state, so their order matters:
 * the openid stored before the second pause is why that resume starts no login screen.
 */
package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.analytics.OnlineHeartManager;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class WebViewActivityLifecycleTest extends AppTestBase {

    @Test
    public void connectivityPauseResumeAndBack() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = controller.get();
        // Waits until launch has started its first activity, so that the clear below removes it
        // and later getNextStartedActivity checks see only what later steps start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).clearNextStartedActivities(); // the login screen

        // A connectivity change fits the content to the visible window.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The params object is read once and polled by reference in waitFor, so the check relies
        // on the connectivity handling changing this same LayoutParams instance from MATCH_PARENT
        // to a positive pixel height.
        ViewGroup.LayoutParams params = content.getChildAt(0).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> params.height > 0);

        // Back from the background without a saved login opens the login again.
        controller.pause().resume();
        assertEquals(AccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Pause and resume reach the trackers and the online heart; a saved login opens no login.
        PrefsStore.putString(activity, "brabevel_sdk_openid", "open-1");
        OnlineHeartManager heart = OnlineHeartManager.getInstance(activity);
        // The heart is put straight into STATE_STARTED with needOnlineHeart off, so pause and
        // resume can be checked as the state flips from STARTED to PAUSED and back.
        heart.needOnlineHeart = false;
        heart.state = OnlineHeartManager.STATE_STARTED;
        // Clearing the log makes index 0 of the ToutiaoTracker tag the pause entry and index 1 the
        // resume entry.
        ShadowLog.clear();
        controller.pause();
        assertEquals(OnlineHeartManager.STATE_PAUSED, heart.state);
        assertTrue(ShadowLog.getLogsForTag("ToutiaoTracker").get(0).msg.startsWith("onPause"));
        assertEquals("onPause", ShadowLog.getLogsForTag("GdtTracker").get(0).msg);
        controller.resume();
        assertEquals(OnlineHeartManager.STATE_STARTED, heart.state);
        assertTrue(ShadowLog.getLogsForTag("ToutiaoTracker").get(1).msg.startsWith("onResume"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        heart.onGameStop();

        // Back walks the web history, then logs out and closes.
        WebView web = activity.findViewById(R.id.webview);
        // With two history entries the first back press calls goBack once and leaves the activity
        // running and the user logged in.
        shadowOf(web).pushEntryToHistory("https://game.example/index.html");
        shadowOf(web).pushEntryToHistory("https://game.example/shop.html");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertTrue(BrabevelSdk.getInstance().isUserLoggedIn(activity));
        // The second press takes the exit path instead: the activity finishes and isUserLoggedIn
        // turns false.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(BrabevelSdk.getInstance().isUserLoggedIn(activity));
    }
}
