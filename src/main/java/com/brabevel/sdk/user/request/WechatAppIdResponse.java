/*
 * Decodes the game config reply that LoginManager.fetchWechatAppId reads: wechat_app_id comes from
 * the data object and the status from the top level. Data is optional, so the status still parses
 * without it. toJson returns null because this type is only decoded.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class WechatAppIdResponse implements JsonPayload {

	public String wechatAppId;
	public StatusResponse baseResponse = new StatusResponse();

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
					// Empty string when the key is missing inside data; stays null when data
					// itself is absent, and that value is what fetchWechatAppId stores on
					// STATUS_OK.
					wechatAppId = dataJson.optString("wechat_app_id", "");
				}

				baseResponse.fromJson(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getJsonKey() {
		return "data";
	}

	public StatusResponse getBaseResponse() {
		return baseResponse;
	}

	public String getWechatAppId() {
		return wechatAppId;
	}
}
