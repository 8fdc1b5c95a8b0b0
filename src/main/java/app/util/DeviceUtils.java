package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceUtils {
    /** Manifest meta-data holding the game page URL. */
    public static final String META_GAME_URL = "GAME_URL";
    /** Manifest meta-data holding the default channel id. */
    public static final String META_CHANNEL_ID = "CHANNEL_ID";
    /** Preference key under which MyApplication.initCpsId keeps the clipboard channel id. */
    public static final String KEY_COPY_CPS_ID = "COPY_CPS_ID";

    /**
     * Text of the clipboard's primary clip, "" when there is none.
     */
    public static String getClipboardText(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = clipboard.getPrimaryClip();
            if (clip == null || clip.getItemCount() == 0) {
                return "";
            }
            CharSequence text = clip.getItemAt(0).coerceToText(context);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            // Reading the clipboard can be refused (e.g. from the background on Android 10+).
            return "";
        }
    }

    /**
     * A meta-data value of the application in the manifest as text ("" when absent). Numbers
     * written in the manifest come back as their text, e.g. 1024 gives "1024".
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return "";
            }
            Object value = metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGameUrl(Context context) {
        return getMetaData(context, META_GAME_URL);
    }

    /**
     * The channel id: the one that MyApplication.initCpsId took from the clipboard and saved, when
     * it is a real id (not "" and not "over"), else the manifest's.
     */
    public static String getCpsId(Context context) {
        String copyCpsId = PrefsStore.getInstance().getString(KEY_COPY_CPS_ID, "");
        if (!TextUtils.isEmpty(copyCpsId) && !"over".equals(copyCpsId)) {
            return copyCpsId;
        }
        return getMetaData(context, META_CHANNEL_ID);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, e.g. "Qualcomm Technologies, Inc SM8250"; when it is
     * missing or unreadable, Build.HARDWARE.
     */
    public static String getCpuHardware() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    int index = line.indexOf(':');
                    if (index >= 0) {
                        String hardware = line.substring(index + 1).trim();
                        if (!TextUtils.isEmpty(hardware)) {
                            return hardware;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Falls through to Build.HARDWARE.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return Build.HARDWARE;
    }
}
