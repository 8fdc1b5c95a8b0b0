/*
 * Request body for one heartbeat, serialized as a JSON object with the keys app_id, token and
 * open_app. It only travels outward: fromJson ignores its input and there is no nested key.
 */
package com.brabevel.sdk.heartbeat.model;

import android.content.Context;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartRequest implements JsonPayload {
    public String appId;
    public String token;
    public boolean openApp;

    public HeartRequest(Context context, String token, boolean openApp) {
        // Read from the manifest meta-data; the value is "" if that lookup fails.
        this.appId = DeviceUtils.getAppIdFromManifest(context);
        this.token = token;
        this.openApp = openApp;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("app_id", appId);
            object.put("token", token);
            object.put("open_app", openApp);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws, so callers must allow for a null body.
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
