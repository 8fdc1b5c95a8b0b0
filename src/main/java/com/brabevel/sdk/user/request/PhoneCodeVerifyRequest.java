/*
 * Request body that sends the manifest app id with a phone number and a code, written as app_id,
 * phone_number and code. The app id is read once, in the constructor. It only encodes: fromJson
 * ignores its input and getJsonKey returns null.
 */
package com.brabevel.sdk.user.request;

import android.content.Context;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeVerifyRequest implements JsonPayload {

	public String appId;
	public String phoneNumber;
	public String code;

	public PhoneCodeVerifyRequest(Context context, String phoneNumber, String code) {
		this.appId = DeviceUtils.getAppIdFromManifest(context);
		this.phoneNumber = phoneNumber;
		this.code = code;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject output = new JSONObject();
			output.put("app_id", appId);
			output.put("phone_number", phoneNumber);
			output.put("code", code);
			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Returned only after a JSONException from put.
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
