/*
 * Request body for real-name data, written as real_name, idnumber and token, with no app id.
 * fromJson does nothing and getJsonKey returns null.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRequest implements JsonPayload {

	public String realName;
	public String idNumber;
	public String token;

	public RealNameRequest(String realName, String idNumber, String token) {

		this.realName = realName;
		this.idNumber = idNumber;
		this.token = token;
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject output = new JSONObject();
			output.put("real_name", realName);
			output.put("idnumber", idNumber);
			output.put("token", token);

			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Returned only after a put throws JSONException.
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
