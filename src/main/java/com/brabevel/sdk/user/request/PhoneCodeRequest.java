/*
 * Request body pairing a phone number and a code with a token, written as phone_number, code and
 * token. Unlike the other phone requests, it carries no app id. It only encodes: fromJson is
 * empty.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeRequest implements JsonPayload {

	public String phoneNumber;
	public String code;
	public String token;

	public PhoneCodeRequest(String phoneNumber, String code, String token) {

		this.phoneNumber = phoneNumber;
		this.code = code;
		this.token = token;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject output = new JSONObject();
			output.put("phone_number", phoneNumber);
			output.put("code", code);
			output.put("token", token);
			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Null only when a put throws JSONException, so callers must handle a missing body.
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
