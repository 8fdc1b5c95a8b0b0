// Stand-in for the GDT ad-conversion tracker (core.tracking.api.GdtTracker): logs each event it is given.
package core.tracking.api;

import android.content.Context;
import android.util.Log;

/** Callers only hold instances from TrackerProvider and call them, so this is a plain class. */
public class GdtTracker {
    private static final String TAG = "GdtTracker";

    public void init(Context context, String setId, String secretKey) {
        Log.i(TAG, "init setId=" + setId + " secretKey=" + secretKey);
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onOrderCreated() {
        Log.i(TAG, "onOrderCreated");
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
