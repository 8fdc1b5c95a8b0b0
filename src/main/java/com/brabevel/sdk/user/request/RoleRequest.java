/*
 * Role report body that LoginManager fills from PrefsStore and LoginConfig, then serializes with
 * toJson for reportInit or roleLogin. Fields are public and also have setters. The class has no
 * constructor logic, so any string field left unset stays null.
 */
package com.brabevel.sdk.user.request;

import com.brabevel.sdk.json.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleRequest implements JsonPayload {

	public String openId;
	public String token;

	public String eventName; // 登录的事件
	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;
	/**
	 * Defaults to 0 when never set; being a primitive, it is always written.
	 */
	public int level;
	/**
	 * Holds an already serialized JSON string, not an object, so toJson writes it under emap as a
	 * string value.
	 */
	public String extraMap;

	@Override
	public JSONObject toJson() {
		try {

			JSONObject output = new JSONObject();
			// JSONObject.put with a null value removes the key, so unset fields such as a missing
			// openid or extraMap are left out of the body rather than sent as null.
			output.put("openid", openId);
			output.put("token", token);

			output.put("ename", eventName);
			output.put("role_id", roleId);
			output.put("role_name", roleName);
			output.put("server_id", serverId);
			output.put("server_name", serverName);
			output.put("level", level);
			output.put("emap", extraMap);
			return output;
		} catch (JSONException j) {
			j.printStackTrace();
		}
		// Null only after a JSONException from put.
		return null;
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
	}

	@Override
	public String getJsonKey() {
		return null;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExtraMap(String extraMap) {
		this.extraMap = extraMap;
	}

}
