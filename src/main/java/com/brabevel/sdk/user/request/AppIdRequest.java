/*
 * Request body that carries only the manifest app id, written as app_id, which
 * LoginManager.fetchWechatAppId sends to getGameConfig. fromJson does nothing.
 */
package com.brabevel.sdk.user.request;

import android.content.Context;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdRequest implements JsonPayload {

	public String appId;

	public AppIdRequest(Context context) {
		appId = DeviceUtils.getAppIdFromManifest(context);
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject output = new JSONObject();
			output.put("app_id", appId);
			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Null is returned only after a put throws JSONException.
		return null;
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
	}

	@Override
	public String getJsonKey() {
		return null;
	}

}
