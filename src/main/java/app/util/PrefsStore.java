package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvenor.huanling.application.MyApplication;

/**
 * The shell app's own key-value store (COPY_CPS_ID, DATA, LOAD_ERROR, ...), kept in the app's
 * shared preferences. The context is MyApplication's, so it must be set before the first call.
 */
public class PrefsStore {
    public static final String PREF_NAME = "app_prefs";

    private static PrefsStore instance;

    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        // Looked up on each call rather than kept, so a new application context is always used.
        return MyApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
