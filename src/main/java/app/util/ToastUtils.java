package app.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvenor.huanling.application.MyApplication;

/**
 * Short toasts for the shell app. Callable from any thread: the toast is always shown on the
 * main thread.
 */
public class ToastUtils {

    public static void showToast(final String message) {
        final Context context = MyApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            MyApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
