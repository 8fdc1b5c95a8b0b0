package app.util;

import com.ralvenor.huanling.application.MyApplication;

public class ThreadUtils {

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        MyApplication.getMainHandler().postDelayed(task, delayMillis);
    }
}
