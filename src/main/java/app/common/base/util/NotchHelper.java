package app.common.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Measures the display cutout (notch) at the top of the screen.
 */
public class NotchHelper {

    public interface Callback {
        void onNotchHeight(int height);
    }

    /**
     * Once the window is laid out, calls back with the cutout's top inset in pixels: 0 without a
     * notch, before Android 9, or when the insets cannot be read. The callback always comes, on the
     * main thread.
     */
    public static void detectNotch(Activity activity, final Callback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // A runnable posted to the decor view runs after it is attached and laid out.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                callback.onNotchHeight(getNotchHeight(decorView));
            }
        });
    }

    private static int getNotchHeight(View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        return cutout.getSafeInsetTop();
    }
}
