/*
 * Decodes a user info reply. The status goes into baseResponse first; then openid, token, user_st,
 * home, h5_red_package_url, age, gender, birthday and the heartbeat settings come from data. Data
 * is read with opt and a cast, so a data value that is not an object throws inside the try. That
 * exception is caught after the status is already set.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class UserInfoResponse implements JsonPayload {

	public StatusResponse baseResponse = new StatusResponse();
	public String openId;
	public String token;
	public int userStatus;
	public String homeUrl;
	public String redPackageUrl;
	public boolean needOnlineHeart = false;
	/**
	 * Kept when the reply omits online_heart_interval, because optInt uses the current value as
	 * its fallback; for example, no key leaves 60, while a value of 30 gives 30.
	 */
	public int onlineHeartInterval = 60;
	
	public int gender;
	public int age;
	public String birthday;

	@Override
	public JSONObject toJson() {
		return null;
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		try {
			if (jsonObject != null) {
				baseResponse.fromJson(jsonObject);
				JSONObject dataJson = (JSONObject) jsonObject
						.opt(getJsonKey());
				// A missing data key gives null from opt and skips all data fields; a JSON null is
				// JSONObject.NULL, which fails the cast and is caught below.
				if(dataJson != null){
				    openId = dataJson.optString("openid", "");
				    userStatus = dataJson.optInt("user_st",0);
				    homeUrl = dataJson.optString("home","");
				    redPackageUrl = dataJson.optString("h5_red_package_url","");
				    token = dataJson.optString("token","");
					age = dataJson.optInt("age",0);
					gender = dataJson.optInt("gender",0);
					birthday = dataJson.optString("birthday","");
					// With no fallback given, optBoolean returns false when the key is missing or
					// its value is not a boolean.
					needOnlineHeart = dataJson.optBoolean("need_online_heart");
					onlineHeartInterval = dataJson.optInt("online_heart_interval", onlineHeartInterval);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getJsonKey() {
		return "data";
	}

	public int getAge() {
		return age;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public int getOnlineHeartInterval(){return onlineHeartInterval;}

	public String getOpenId(){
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
