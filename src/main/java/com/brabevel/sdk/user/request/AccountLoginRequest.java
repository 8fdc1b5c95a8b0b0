/*
 * Request body for a login with account name and password. The constructor reads the app id from
 * the manifest through DeviceUtils, and toJson writes app_id, account_name and account_pwd. It
 * only encodes: fromJson does nothing and getJsonKey returns null.
 */
package com.brabevel.sdk.user.request;

import android.content.Context;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginRequest implements JsonPayload {

	public String appId;
	public String accountName;
	public String password;

	public AccountLoginRequest(Context context, String accountName, String password) {
		appId = DeviceUtils.getAppIdFromManifest(context);
		this.accountName = accountName;
		this.password = password;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject output = new JSONObject();
			output.put("app_id", appId);
			output.put("account_name", accountName);
			output.put("account_pwd", password);
			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Reached only when a put throws JSONException; callers then get null instead of a body.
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
