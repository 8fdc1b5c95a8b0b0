/*
 * Plain account holder that AccountService returns to callers, with the same fields as
 * AccountDbHelper.Account plus accessors. Strings start empty rather than null and lastLoginTime
 * starts at 0, so any field a caller never sets reads as empty or zero.
 */
package com.brabevel.sdk.user.request;

/**
 * SDK的用户数据类
 *
 */
public class UserInfo {

	public String openId = "";
	public String token = "";
	public String accountName = "";
	public String password = "";
	public int accountType;
	public long lastLoginTime = 0;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOpenId() {
		return openId;
	}

	public String getToken() {
		return token;
	}

}
