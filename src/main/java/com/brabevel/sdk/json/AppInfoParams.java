/*
 * Gathers a description of the app and device once, at construction, and serializes it as a JSON
 * object with snake_case keys. Identifiers are read through DeviceUtils and Android system
 * services, with fallbacks so that most fields are filled even when data is unavailable. deviceId
 * falls back to a generated id, the network to "unknown" and the game version to "0". It is for
 * output only: fromJson does nothing and getJsonKey returns null.
 */
package com.brabevel.sdk.json;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.brabevel.sdk.util.DeviceUtils;
import com.brabevel.sdk.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParams implements JsonPayload {
    public String appId;
    public String channelId;
    public String osName = "android";
    public String platform = "app";
    public String deviceId;
    public String deviceType;
    public String oaid;
    public String macAddress;
    public String network;
    public String osVersion;
    public String gameVersion;
    public String sdkVersion = "2.0.3";

    public AppInfoParams(Context context) {
        this.appId = DeviceUtils.getAppIdFromManifest(context);
        // getImei returns "" without the phone-state permission, and can also return null. Either
        // case falls through to the build-derived id.
        this.deviceId = DeviceUtils.getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = DeviceUtils.generateDeviceId();
        }
        this.deviceType = Build.MODEL;
        this.channelId = DeviceUtils.getChannelFromAssets(context);
        // A null or empty MAC address is normalized to "" so that the "mac" key always carries a
        // string.
        this.macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
                .getMacAddress();
        if (macAddress == null || "".equals(macAddress)) {
            this.macAddress = "";
        }
        this.oaid = PrefsStore.getString(context, "brabevel_oaid");

        // null means there is no active network. On Wi-Fi the name gets a prefix: for example, a
        // network named HomeNet is sent as wifi_HomeNet, while a mobile name stays as it is.
        this.network = DeviceUtils.getNetworkName(context);
        if (network == null) {
            network = "unknown";
        } else if (DeviceUtils.isWifiConnected(context)) {
            network = "wifi_" + network;
        }
        this.osVersion = Build.VERSION.RELEASE;
        PackageManager packageManager = context.getPackageManager();
        try {
            // The integer versionCode is turned into a string, so 42 is sent as "42".
            this.gameVersion = "" + packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            this.gameVersion = "0";
        }
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("app_id", appId);
            object.put("channel_id", channelId);
            object.put("os", osName);
            object.put("platform", platform);
            object.put("device_id", deviceId);
            object.put("device_type", deviceType);
            object.put("oaid", oaid);
            object.put("mac", macAddress);
            object.put("network", network);
            object.put("os_ver", osVersion);
            object.put("game_ver", gameVersion);
            object.put("sdk_ver", sdkVersion);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws; callers must allow for null.
        return null;
    }

    @Override
    public void fromJson(JSONObject json) {

    }

    @Override
    public String getJsonKey() {
        return null;
    }
}
