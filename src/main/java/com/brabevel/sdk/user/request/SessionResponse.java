/*
 * Decodes a role login reply: token, openid, server_id and role_id come from the data object, and
 * the status comes from the top level into baseResponse. LoginManager.refreshToken reads the
 * status and getToken from it. toJson returns null because this type is only decoded.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class SessionResponse implements JsonPayload {

	public StatusResponse baseResponse = new StatusResponse();

	public String openId;
	public String token;
	public String serverId;
	public String roleId;

	@Override
	public JSONObject toJson() {
		return null;
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {

				// null when data is missing, null or not an object, so the status is still read
				JSONObject dataJson = jsonObject.optJSONObject(getJsonKey());
				if (dataJson != null) {
					// Each field falls back to an empty string when its key is missing, so once
					// data is present getToken never returns null; without data the fields stay
					// null.
					openId = dataJson.optString("openid", "");
					token = dataJson.optString("token", "");
					serverId = dataJson.optString("server_id", "");
					roleId = dataJson.optString("role_id", "");
				}

				baseResponse.fromJson(jsonObject);
			}
		} catch (Exception e) {
			// Parse errors are printed and swallowed, leaving whatever fields were filled before
			// the failure.
			e.printStackTrace();
		}
	}

	@Override
	public String getJsonKey() {
		return "data";
	}

	public String getOpenId() {
		return openId;
	}

	public StatusResponse getBaseResponse() {
		return baseResponse;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getServerId() {
		return serverId;
	}

	public String getToken() {
		return token;
	}
}
