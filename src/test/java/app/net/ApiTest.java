/*
 * Robolectric tests that call the shell's Api methods against the backend provided by AppTestBase.
 * The first test fires several reports, waits for their callbacks, and then reads the parameters
 * the backend recorded for each path. It then drives a photo upload through its loading dialog and
 * toasts. The second test points the HTTP proxy at a port with no listener, so requests fail and
 * the error toast can be checked. result collects only successful answers by name, and last picks
 * the newest recorded call for a path.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import app.dialog.ProgressDialogFragment;
import app.util.PrefsStore;

import com.brabevel.fyxd.AppTestBase;
import com.brabevel.fyxd.R;
import com.ralvenor.huanling.activity.WebViewActivity;
import com.ralvenor.huanling.application.AppConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shell's log-server requests, their answers, loading dialog and error toast. */
public class ApiTest extends AppTestBase {

    @Test
    public void requestsReachTheLogServerAndCallbacksGetTheAnswers() throws Exception {
        // The game screen is the current activity that the loading dialog shows on.
        WebViewActivity game = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        Map<String, JSONObject> got = new ConcurrentHashMap<>();
        // Sets version code 9 as the backend's answer for this channel; the assertion on "version"
        // below reads it back.
        backend.setVersion(AppConfig.channelId, 9, "1.9", "http://sdk.example/app.apk");

        // This call takes no callback, so the wait below also polls PrefsStore's "DATA" value for
        // the oaid instead of counting it.
        Api.reportDeviceInfo("imei-1", "aid-1", "oaid-1", "mac-1", "uuid-1", "ua-1");
        Api.reportButtonClick("user-1", "ext-1", 7, result(got, "click"));
        Api.reportClientError("boom", "detail-1", result(got, "error"));
        Api.reportExtInfo(null, "ext-2", "uuid-2", result(got, "ext"));
        Api.checkVersion("uuid-3", result(got, "version"));
        // Four entries means the click, error, ext and version callbacks each succeeded; a failed
        // one never reaches the map, and the wait never finishes.
        waitFor(() -> got.size() == 4 && PrefsStore.getInstance().getString("DATA", "").contains("oaid:oaid-1"));

        Map<String, String> tt = last("v1/log/tt");
        assertEquals("aid-1", tt.get("android_id"));
        assertEquals(AppConfig.appId, tt.get("game_id"));
        Map<String, String> click = last("v1/log/button/click");
        assertEquals("7", click.get("button_id"));
        assertEquals("ext-1", click.get("ext"));
        Map<String, String> error = last("v1/log/err/client");
        // The error text "boom" is expected after a "|" at the end of phone_ver.
        assertTrue(error.get("phone_ver").endsWith("|boom"));
        assertEquals("detail-1", new JSONArray(error.get("data")).getJSONObject(0).getString("errMsg"));
        Map<String, String> ext = last("v1/log/button/ext_info");
        // A null imei passed to reportExtInfo is expected to go out as an empty string.
        assertEquals("", ext.get("imei"));
        // The uuid argument is expected under the name client_only.
        assertEquals("uuid-2", ext.get("client_only"));
        assertEquals("uuid-3", last("v1/api/android/version").get("uuid"));
        assertEquals(9, got.get("version").getInt("version_code"));

        // The upload shows its loading dialog until the stand-in answers with the file's URL.
        File photo = new File(app.getCacheDir(), "shot.png");
        Files.write(photo.toPath(), "photo-bytes".getBytes());
        String[] url = new String[1];
        Api.uploadPhoto("1", photo, new DefaultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                url[0] = data;
            }
        });
        FragmentManager fragments = game.getSupportFragmentManager();
        // Runs pending fragment transactions so that the dialog fragment added by uploadPhoto
        // appears in getFragments.
        fragments.executePendingTransactions();
        ProgressDialogFragment loading = null;
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof ProgressDialogFragment) loading = (ProgressDialogFragment) f;
        }
        // loading stays null if no ProgressDialogFragment was found, and this line then fails the
        // test with a NullPointerException.
        assertTrue(loading.getDialog().isShowing());
        assertEquals("正在上传文件", ((TextView) loading.getView().findViewById(R.id.progress_dialog_text)).getText().toString());
        waitFor(() -> url[0] != null);
        // The backend keys each upload by the URL it answered with, so the stored bytes must equal
        // what was written to the file.
        assertArrayEquals("photo-bytes".getBytes(), backend.uploads().get(url[0]));
        assertEquals("1", last("uploadPhoto").get("phone"));
        ProgressDialogFragment shown = loading;
        // Waits for the dialog fragment to be removed before checking the success toast.
        waitFor(() -> !shown.isAdded());
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());

        // An upload the server refuses (here a 404) is reported and closes its dialog.
        new RequestBuilder(new DefaultCallback()).postMultipart("/photo").addPart("phone", "1").sendMultipart();
        // Both conditions must hold together: the failure toast is shown and no
        // ProgressDialogFragment is left.
        waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast())
                && fragments.getFragments().stream().noneMatch(f -> f instanceof ProgressDialogFragment));
    }

    @Test
    public void aFailedRequestShowsItsErrorAsAToast() throws Exception {
        int closedPort;
        // Binding to port 0 picks a free loopback port, and closing the socket at the end of the
        // try leaves that port with nothing listening.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        // Sends requests through a proxy on that closed port, so each connection attempt is
        // refused.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // A kept-alive connection to the stand-in would still be reused: drop it, as a lost network would.
        ((OkHttpClient) ReflectionHelpers.getField(HttpClient.getInstance(), "client")).connectionPool().evictAll();
        try {
            Map<String, JSONObject> got = new ConcurrentHashMap<>();
            Api.reportButtonClick("user-1", "ext-1", 7, result(got, "click"));
            waitFor(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
            // A failed request never calls onResult with success, so nothing is recorded.
            assertTrue(got.isEmpty());
        } finally {
            // Routes the proxy back to the backend so later tests can reach it again.
            backend.routeHttpProxy();
        }
    }

    private static DefaultCallback result(Map<String, JSONObject> got, String name) {
        return new DefaultCallback() {
            @Override
            public void onResult(boolean success, String message, JSONObject json) {
                if (success) got.put(name, json);
            }
        };
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> calls = backend.calls(path);
        // Throws IndexOutOfBoundsException when the path was never called, which fails the test.
        return calls.get(calls.size() - 1);
    }
}
