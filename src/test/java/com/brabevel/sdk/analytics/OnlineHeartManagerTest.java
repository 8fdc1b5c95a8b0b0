/*
 * Exercises OnlineHeartManager, which posts heartbeats to v2/addict/online_heart, against the
 * BackendStub with the beat interval cut to 1. The manager and backend settings are shared by the
 * JVM, so each test stops any running heart first and, in finally, stops it and restores the
 * backend. The tests follow the backend's answer codes into the dialogs they bring up: 201 leads
 * to the real-name offer, and 202 then 203 tell a minor to exit. A further test checks that the
 * heart's state tracks the host's pause and resume.
 */
package com.brabevel.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.sdk.BrabevelSdk;
import com.brabevel.sdk.DemoActivity;
import com.brabevel.sdk.LoginConfig;
import com.brabevel.sdk.R;
import com.brabevel.sdk.antiaddiction.view.RealNameActivity;
import com.brabevel.sdk.user.request.RealNameRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.util.ApiClient;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStub;

public class OnlineHeartManagerTest extends AppTestBase {

    @Test
    public void heartPostsAtItsIntervalAfterRoleLoginAndOffersRealNameThenLimitsAMinor() throws Exception {
        OnlineHeartManager heart = OnlineHeartManager.getInstance(null);
        heart.onGameStop();
        // An interval of 1 makes beats come about once a second, so waiting for two fits within
        // waitFor's 10 second limit.
        backend.heartInterval = 1;
        try {
            // nanoTime keeps the name unique among the accounts the shared backend already holds.
            String name = "heart" + System.nanoTime();
            UserInfoResponse user = registerAndSave(name);
            BackendStub.Account account = backend.account(name);
            DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
            LoginConfig config = new LoginConfig();
            config.setAction("rolelogin");
            config.setServerId("s1");
            BrabevelSdk.getInstance().login(game, config);

            waitFor(() -> hearts(account).size() >= 2);
            List<Map<String, String>> hearts = hearts(account);
            // Only the first beat is flagged as opening the app.
            assertEquals("true", hearts.get(0).get("open_app"));
            assertEquals("false", hearts.get(1).get("open_app"));
            // The first beat is answered 201, which is what brings up the real-name offer checked
            // next.
            assertEquals("201", hearts.get(0).get("_status"));
            Dialog offer = tip("Please complete real-name verification to keep playing");
            // With OK hidden the offer cannot be dismissed, only followed to the form, and the
            // form has no close button either.
            assertEquals(View.GONE, offer.findViewById(R.id.brabevel_aa_ok).getVisibility());
            offer.findViewById(R.id.brabevel_aa_torealname).performClick();
            RealNameActivity form = startNext(game);
            assertEquals(View.GONE, form.closeButton.getVisibility());

            form.nameInput.setText("Xiao Ming");
            // LocalDate prints yyyy-MM-dd; dropping the dashes gives the yyyyMMdd that idNumber
            // takes, for a birth date 12 years before today.
            form.cardInput.setText(idNumber(LocalDate.now().minusYears(12).toString().replace("-", "")));
            form.submitButton.performClick();
            // The form finishes once the verification has gone through.
            waitFor(form::isFinishing);
            Dialog notice = tip("You are under 18: play time is limited");
            Button ok = notice.findViewById(R.id.brabevel_aa_ok);
            assertEquals("我知道了", ok.getText().toString());
            // The notice offers no real-name button, and clicking OK closes it.
            assertEquals(View.GONE, notice.findViewById(R.id.brabevel_aa_torealname).getVisibility());
            ok.performClick();
            assertFalse(notice.isShowing());
        } finally {
            heart.onGameStop();
            backend.heartInterval = 60;
        }
    }

    @Test
    public void aMinorPastTheOnlineLimitIsToldToExit() throws Exception {
        OnlineHeartManager heart = OnlineHeartManager.getInstance(null);
        heart.onGameStop();
        backend.heartInterval = 1;
        // With beats each second and a 2 second limit, the minor runs out after a few beats;
        // finally puts back 3600.
        backend.minorOnlineLimit = 2;
        try {
            String name = "limit" + System.nanoTime();
            UserInfoResponse user = registerAndSave(name);
            // Verifying through ApiClient before login, with a birth date 15 years ago, makes the
            // account a minor from its first beat.
            ApiClient.getInstance(app).realNameVerify(new RealNameRequest("Xiao Hong",
                    idNumber(LocalDate.now().minusYears(15).toString().replace("-", "")), user.getToken()));
            BackendStub.Account account = backend.account(name);
            DemoActivity game = Robolectric.buildActivity(DemoActivity.class).setup().get();
            BrabevelSdk.getInstance().login(game, new LoginConfig());

            Dialog exit = tip("Your play time for today is up"); // its OK would end the process
            assertEquals("退出游戏", ((Button) exit.findViewById(R.id.brabevel_aa_ok)).getText().toString());
            List<String> statuses = hearts(account).stream().map(h -> h.get("_status")).collect(Collectors.toList());
            // Beats are answered 202, 202 and then 203, the answer behind the exit dialog. Only
            // the first three are compared because more may arrive while waiting.
            assertEquals(List.of("202", "202", "203"), statuses.subList(0, 3));
        } finally {
            heart.onGameStop();
            backend.heartInterval = 60;
            backend.minorOnlineLimit = 3600;
        }
    }

    @Test
    public void loginFromAHostNotYetResumedStartsTheHeart() throws Exception {
        // The old manager is stopped before being dropped, and instance is nulled so the login has
        // to create a new one.
        OnlineHeartManager.getInstance(null).onGameStop();
        OnlineHeartManager.instance = null; // the login makes it, with the host
        try {
            String name = "created" + System.nanoTime();
            registerAndSave(name);
            BackendStub.Account account = backend.account(name);
            // create() without resume leaves the host not yet resumed, which is the case under
            // test.
            Activity host = Robolectric.buildActivity(Activity.class).create().get();
            BrabevelSdk.getInstance().login(host, new LoginConfig());
            waitFor(() -> !hearts(account).isEmpty());
            // The manager the login made holds the login's host.
            assertEquals(host, OnlineHeartManager.instance.activity);
        } finally {
            OnlineHeartManager.instance.onGameStop();
        }
    }

    @Test
    public void theHostsStartResumesTheHeartAndItsPauseAndResumePauseAndResumeIt() {
        ActivityController<DemoActivity> host = Robolectric.buildActivity(DemoActivity.class).setup();
        OnlineHeartManager heart = OnlineHeartManager.getInstance(host.get());
        // Turning needOnlineHeart off and forcing STATE_STARTED sets up the state without posting
        // beats, so only the transitions are observed.
        heart.needOnlineHeart = false;
        heart.state = OnlineHeartManager.STATE_STARTED;
        // onStart on a heart that is already started leaves it started.
        BrabevelSdk.getInstance().onStart(host.get());
        assertEquals(OnlineHeartManager.STATE_STARTED, heart.state);
        host.pause();
        assertEquals(OnlineHeartManager.STATE_PAUSED, heart.state);
        host.resume();
        assertEquals(OnlineHeartManager.STATE_STARTED, heart.state);
        heart.onGameStop();
    }

    /**
     * A beat belongs to the account whose token it carried, because the backend's list holds every
     * test's calls.
     */
    private static List<Map<String, String>> hearts(BackendStub.Account account) {
        return backend.calls("v2/addict/online_heart").stream()
                .filter(c -> backend.accountByToken(c.get("token")) == account).collect(Collectors.toList());
    }

    /**
     * Waits until the latest dialog is showing with exactly this content; a dialog with other text
     * keeps the wait going until it times out.
     */
    private static Dialog tip(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(content(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog d) {
        TextView t = d.findViewById(R.id.brabevel_aa_tip_content);
        // Returns null when the dialog lacks the tip view, so tip's comparison fails instead of
        // throwing.
        return t == null ? null : t.getText().toString();
    }
}
