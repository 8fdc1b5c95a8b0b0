package com.brabevel.fyxd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.SdkHelper;
import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.user.login.AccountDbHelper;
import com.brabevel.sdk.user.request.AccountLoginRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** Runs the app from its manifest against the backend stand-in, which one JVM shares. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendStub backend;
    protected Application app;

    /** Starts the stand-in once and points the JVM's http proxy and the SDK's ApiClient at it. */
    protected static void pointAtBackend(Context context) throws IOException {
        if (backend == null) {
            backend = BackendStub.fromManifest().start(0);
        }
        backend.routeHttpProxy();
        ApiClient.getInstance(context).baseUrl = backend.url();
    }

    @Before
    public void pointAtBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pointAtBackend(app);
        AccountDbHelper.instance = null; // the static helper would keep the previous test's database
        // A connected Wi-Fi network with its type name, as a device reports it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work and the backend answer meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and shows the activity that the given one asked to start, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs a new guest in through SdkHelper.openAccount, with the backend's offers off; returns its saved token. */
    protected String logInGuest(Activity host) {
        backend.forceRealName = backend.offerRealName = backend.offerBindPhone = backend.redEnvelope = false;
        boolean[] done = {false};
        SdkHelper.getInstance().openAccount(host, new SdkCallback() {
            public void onSuccess(LoginResult r) { done[0] = true; }
            public void onFailure(LoginResult r) { done[0] = true; } // the success path of openAccount
            public void onCancel() {}
        });
        waitFor(() -> done[0]);
        return PrefsStore.getString(app, "brabevel_sdk_token");
    }

    /** Registers the account at the backend through ApiClient and saves it as the logged-in one. */
    protected UserInfoResponse registerAndSave(String name) {
        UserInfoResponse user = ApiClient.getInstance(app).register(new AccountLoginRequest(app, name, "secret1"));
        PrefsStore.saveAccount(app, user, name);
        return user;
    }

    /** Whether the backend got the player's ename event at that level. */
    protected static boolean reported(BackendStub.Account player, String ename, String level) {
        for (Map<String, String> e : backend.events(ename)) {
            if (player.openId.equals(e.get("openid")) && level.equals(e.get("level"))) return true;
        }
        return false;
    }

    /** A valid 18-digit ID card number (check digit computed) for a birth date written yyyyMMdd. */
    protected static String idNumber(String birth) {
        String id = "110101" + birth + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return id + "10X98765432".charAt(sum % 11);
    }

    /** The latest toast's text: the SDK's ToastUtils reuses one toast and sets the text of its view. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }
}
