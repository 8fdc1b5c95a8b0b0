/*
 * Static device and app helpers. They check installed packages, read manifest meta-data and phone
 * identifiers behind permission checks, read assets, describe the active network, derive a device
 * id, and store values in preferences or external files encrypted through AesCipher. They also
 * compute an MD5 hex digest. Most failures come back as "", null, "0" or false instead of an
 * exception, so callers must check results.
 */
package com.brabevel.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

public class DeviceUtils {

    /**
     * A null or empty name gives false without a lookup. With this flag, the lookup also finds
     * packages that were uninstalled but whose data was kept.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /***
     * 获取Manifest中meta-data的值
     *
     * @param context context
     * @param key     传入meta-data的key
     * @return 对应的值
     */
    public static String getManifestMetaData(Context context, String key) {
        String result = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // Tries a string value first and falls back to an int. A numeric value stored as an
            // int gives getString null, so 12345 becomes "12345". A missing key gives getInt 0, so
            // the result is "0". A missing meta-data bundle throws and gives "".
            result = metaData.getString(key);
            if (result == null || "".equals(result)) {
                result = "" + metaData.getInt(key);
            }
            Logger.error("Find id in Manifest File = " + result);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Same lookup as getManifestMetaData with the fixed key app_id: "0" when the key is absent and
     * "" when there is no meta-data at all.
     */
    public static String getAppIdFromManifest(Context context) {
        String result = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            result = metaData.getString("app_id");
            if (result == null || "".equals(result)) {
                result = "" + metaData.getInt("app_id");
            }
            Logger.error("Find appId in Manifest File = " + result);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Same string-then-int lookup for app_key; unlike the others, it does not log the value.
     */
    public static String getAppKeyFromManifest(Context context) {
        String result = "";
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            result = metaData.getString("app_key");
            if (result == null || "".equals(result)) {
                result = "" + metaData.getInt("app_key");
            }
            Logger.error("Find appkey in Manifest File");
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns "" without the phone-state permission or when the call throws. Otherwise it returns
     * the subscriber id as given, which can be null.
     */
    public static String getImsi(Context context) {
        String ret = "";
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                ret = tm.getSubscriberId();
            } catch (Exception e) {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * Same permission gate and fallbacks as getImsi, using the device id.
     */
    public static String getImei(Context context) {
        String ret = "";
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                ret = tm.getDeviceId();
            } catch (Exception e) {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * The buffer is sized by available() and filled by a single read; any failure returns "".
     */
    public static String readAssetText(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            int sz = is.available();
            byte[] buf = new byte[sz];
            is.read(buf);
            is.close();
            return new String(buf, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Prefers the network's extra info and falls back to its type name, then strips double quotes.
     * For example, the text "HomeNet" in quotes becomes HomeNet. Returns null when there is no
     * active network.
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return null;
        String ret = info.getExtraInfo();
        if (ret == null || ret.length() <= 0) {
            ret = info.getTypeName();
        }
        return ret.replace("\"", "");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True only when the active network is Wi-Fi; no network or any other type gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            }
        }
        return false;
    }

    /**
     * Reads up to 2048 bytes of the asset in one read, decrypts them and decodes them as UTF-8. An
     * empty file gives "". If decryption returns null, the String constructor throws, and the
     * catch turns that into "".
     */
    public static String readCpid(Context context) {
        String cpid = "";
        InputStream is = null;
        try {
            is = context.getAssets().open("cpid.t");
            if (is != null) {
                byte[] data = new byte[2048];
                int len = is.read(data);
                if (len <= 0)
                    return "";
                cpid = new String(AesCipher.decrypt(Arrays.copyOf(data, len)), "utf-8");
                if (cpid == null || "".equals(cpid)) {
                    cpid = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignore) {
            }
        }
        return cpid;
    }

    /**
     * Falls back to the build-derived id when the secure setting is null or empty.
     */
    public static String getAndroidIdOrDefault(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return generateDeviceId();
        }
        return androidId;
    }

    /**
     * "35" followed by 13 digits, each the last digit of the length of one Build field, 15
     * characters in all. For example, BRAND "google" (6 letters) gives 6 and a BOARD of 12 letters
     * gives 2. It depends only on build properties, so every call on a device returns the same
     * value.
     */
    public static String generateDeviceId() {
        return "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }

    /**
     * Null or empty values are skipped, so the value already stored under the key stays. Otherwise
     * the value is encrypted, Base64-encoded and saved with commit, which writes synchronously;
     * errors are swallowed.
     */
    public static void writePrefEncrypted(Context context, String prefsName, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            byte[] data = AesCipher.encrypt(value.getBytes("utf-8"));
            pref.edit().putString(key, Base64.encodeToString(data, Base64.DEFAULT)).commit();
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns null when the key is absent. If Base64 decoding or decryption fails, the stored text
     * is returned unchanged and not decrypted.
     */
    public static String readPrefEncrypted(Context context, String prefsName, String key) {
        SharedPreferences pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String ret = pref.getString(key, null);
        if (ret != null) {
            try {
                byte[] data = AesCipher.decrypt(Base64.decode(ret, Base64.DEFAULT));
                ret = new String(data, "utf-8");
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Produces 32 lowercase hex characters. Each byte is masked to 0–255 and values below 16 get a
     * leading zero, so 0x0a becomes "0a". Null or empty input gives "".
     */
    public static String md5(String value) {
        if (value == null || "".equals(value))
            return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes("utf-8"));
            byte[] data = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                int unsignedByte = data[i] & 0xff;
                if (unsignedByte < 0x10)  //16以下补0
                    sb.append("0");
                sb.append(Integer.toHexString(unsignedByte));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Needs non-empty input, the external-storage write permission and mounted storage; otherwise
     * it returns false. Missing parent folders are created, and an existing file is deleted and
     * recreated. If an exception occurs, the partly written file is deleted.
     */
    public static boolean writeEncryptedFile(Context context, String value, String file) {
        if (TextUtils.isEmpty(value))
            return false;
        File f = new File(file);
        try {
            byte[] data = AesCipher.encrypt(value.getBytes("utf-8"));
            if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return false;
            }
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File parent = f.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                FileOutputStream out = new FileOutputStream(f);
                out.write(data);
                out.flush();
                out.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (f.exists()) {
                f.delete();
            }
        }
        return false;
    }

    /**
     * Mirrors writeEncryptedFile with a single read of at most 2048 bytes. It returns null without
     * the permission, with storage not mounted, with no file, with an empty file or on any error.
     */
    public static String readEncryptedFile(Context context, String file) {
        String value = null;
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File f = new File(file);
            if (!f.exists()) {
                return null;
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(f);
                byte[] buffer = new byte[2048];
                int read = in.read(buffer, 0, buffer.length);
                if (read != -1 && read > 0) {
                    value = new String(AesCipher.decrypt(Arrays.copyOf(buffer, read)), "utf-8");
                }
            } catch (Exception ignore) {
                return null;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ignore) {
                }
            }
        }
        return value;
    }

    /**
     * Returns the asset text with surrounding whitespace trimmed, or "1" when the asset can't be
     * opened or read.
     */
    public static String getChannelFromAssets(Context context) {
        String channel = null;
        try {
            InputStream is = context.getAssets().open("brabevel_channel.txt");
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            channel = new String(buf, "utf-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
            channel = "1";
        }
        return channel;
    }
}
