/*
 * Launches an activity chosen by system property under Robolectric with the app's real application
 * class. It then follows the activities that activity starts, for up to five steps, printing
 * visible texts at each step and saving a PNG of the last screen. StartApplication points the app
 * at the BackendStub before MyApplication.onCreate runs, because the application is created before
 * any @Before method. The run waits for the app id pref to be filled, which shows the app's
 * startup exchange with the backend has completed.
 */
package com.brabevel.fyxd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PrefsStore;
import com.ralvenor.huanling.application.MyApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric against the backend stand-in, launches WebViewActivity
 * (or -Dstart.activity=DemoActivity / DemoSingleActivity), follows the activities it opens, prints
 * their texts and writes target/start-NAME.png. Not a test: run with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppStart.StartApplication.class)
public class AppStart extends AppTestBase {

    /** MyApplication started the way a device starts it, with its backend (the stand-in) already up. */
    public static class StartApplication extends MyApplication {
        @Override
        public void onCreate() {
            try {
                // Runs before super.onCreate so any request made while the application starts
                // already goes to the BackendStub; IOException is rethrown unchecked because
                // onCreate cannot declare it.
                pointAtBackend(this);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            backend.setWechatAppId(DeviceUtils.getAppIdFromManifest(this), "wx3b7d5e2c48a7c3e9");
            CrashReport.setServerUrl(backend.url() + "crash"); // the stand-in answers 404: no upload
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "WebViewActivity");
        // The name is tried in each package in order. A later match overwrites an earlier one, and
        // if none matches, type stays null.
        String[] packages = {"com.ralvenor.huanling.activity.", "com.brabevel.sdk.", "com.brabevel.sdk.user."};
        Class<? extends Activity> type = null;
        for (String p : packages) {
            try {
                type = Class.forName(p + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        System.out.println("[start] backend stand-in at " + backend.url());
        waitFor(() -> !PrefsStore.getString(app, "brabevel_weixin_appid").isEmpty());
        System.out.println("[start] WeChat app id from the game config: " + PrefsStore.getString(app, "brabevel_weixin_appid"));
        Activity top = Robolectric.buildActivity(type).setup().get();
        // Each of at most five steps idles the main looper for about 1.5 seconds in 50 ms slices,
        // so background work and backend answers can land. It then prints the screen and moves to
        // the activity it started, stopping when there is none.
        for (int i = 0; i < 5; i++) {
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
            print(top);
            Activity next = startNext(top);
            if (next == null) {
                break;
            }
            top = next;
        }
        View decor = top.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero size and a
        // decor that was never laid out reports zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory and named after the top activity's simple
        // class name.
        String file = "target/start-" + top.getClass().getSimpleName() + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen written to " + file);
    }

    private static void print(Activity activity) {
        System.out.println("[start] showing " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth first and skips a view that is not VISIBLE together with its whole
     * subtree. A TextView prints when it has text or a hint, and the hint goes in parentheses. The
     * indent is passed on unchanged, so every line shares one level.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println("[start]" + indent + text + (hint != null ? " (" + hint + ")" : ""));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
