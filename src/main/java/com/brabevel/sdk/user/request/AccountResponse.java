/*
 * Decodes an account login reply. The data object supplies openid, token, account name and
 * password, the home and red package URLs, user status and heartbeat settings. The top-level
 * object supplies the status for baseResponse. Data is read with optJSONObject, so a missing data
 * block still leaves the status parsed. toJson returns null because this type is only decoded.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class AccountResponse implements JsonPayload {

	public StatusResponse baseResponse = new StatusResponse();
	public String openId;
	public String token;
	public int userStatus;
	public String homeUrl;
	public String redPackageUrl;

	public boolean needOnlineHeart = false;
	/**
	 * Default heartbeat interval, kept by the optInt call below when online_heart_interval is
	 * absent. For example, no key leaves it at 60, while a value of 30 makes it 30.
	 */
	public int onlineHeartInterval = 60;

	public String accountName;
	public String password;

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
					// Because of the optString fallbacks, every string field is at least an empty
					// string once data is present; all of them stay null when data is absent.
					openId = dataJson.optString("openid", "");
					accountName = dataJson.optString("account_name", "");
					password = dataJson.optString("account_pwd", "");
					homeUrl = dataJson.optString("home", "");
					redPackageUrl = dataJson.optString("h5_red_package_url", "");
					token = dataJson.optString("token", "");
					userStatus = dataJson.optInt("user_st", 0);
					redPackageUrl = dataJson.optString("h5_red_package_url", "");

					// optBoolean with no fallback gives false for a missing key or a value that is
					// not a boolean, such as the string "yes".
					needOnlineHeart = dataJson.optBoolean("need_online_heart");
					onlineHeartInterval = dataJson.optInt("online_heart_interval", onlineHeartInterval);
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


	public String getAccountName() {
		return accountName;
	}

	public String getPassword() {
		return password;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public int getOnlineHeartInterval() {
		return onlineHeartInterval;
	}

	public String getOpenId() {
		return openId;
	}

	public String getRedPackageUrl() {
		return redPackageUrl;
	}

	public StatusResponse getBaseResponse() {
		return baseResponse;
	}

	public String getToken() {
		return token;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public boolean isNeedOnlineHeart() {
		return needOnlineHeart;
	}
}
