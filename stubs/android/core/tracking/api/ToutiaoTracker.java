// Stand-in for the Toutiao ad-conversion tracker (core.tracking.api.ToutiaoTracker): logs each event it is given.
package core.tracking.api;

import android.content.Context;
import android.util.Log;

/** Callers only hold instances from TrackerProvider and call them, so this is a plain class. */
public class ToutiaoTracker {
    private static final String TAG = "ToutiaoTracker";

    public void init(Context context, String appId, String channel) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public void onPay(String name, String productId, int amount, boolean success) {
        Log.i(TAG, "onPay name=" + name + " productId=" + productId + " amount=" + amount + " success=" + success);
    }

    public void onLogin(String openId) {
        Log.i(TAG, "onLogin openId=" + openId);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId id=" + id);
    }

    public void reportRegister() {
        Log.i(TAG, "reportRegister");
    }
}
