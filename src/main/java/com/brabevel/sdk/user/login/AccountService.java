package com.brabevel.sdk.user.login;

import android.content.Context;

import com.brabevel.sdk.user.login.AccountDbHelper.Account;
import com.brabevel.sdk.user.request.UserInfo;
import com.brabevel.sdk.user.utils.InputValidator;

import java.util.ArrayList;

public class AccountService {

	public static ArrayList<UserInfo> getAccounts(Context context) {
		ArrayList<UserInfo> accounts = new ArrayList<UserInfo>();
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		ArrayList<Account> result = dbHelper.getAllAccounts();
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Account ac = result.get(i);
				UserInfo dc = new UserInfo();
				dc.setAccountName(ac.accountName);
				dc.setPassword(ac.password);
				dc.setAccountType(ac.accountType);
				dc.setOpenId(ac.openId);
				dc.setToken(ac.token);
				dc.setLastLoginTime(ac.lastLoginTime);
				accounts.add(dc);
			}
		}
		return accounts;
	}

	public static void removeAccount(Context context, String account) {
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		dbHelper.removeAccount(account);
	}

	public static void saveAccount(Context context, String openId,
			String account, String password, int accounyType, String token) {
		if (InputValidator.validateNonEmpty(account, context).equals(
				InputValidator.SUCCESS)) {
			AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
			Account acc = new Account();
			acc.openId = openId;
			acc.token = token;
			acc.accountName = account;
			acc.password = password;
			acc.accountType = accounyType;
			acc.lastLoginTime = System.currentTimeMillis();
			if (dbHelper.hasAccount(acc)) {
				dbHelper.updateAccount(acc);
			} else {
				dbHelper.insertAccount(acc);
			}
		}
	}

	public static UserInfo getLatestAccount(Context context) {
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		ArrayList<Account> result = new ArrayList<Account>();
		result = dbHelper.getAllAccounts();
		UserInfo dc = null;
		if (result.size() > 0) {
			Account ac = result.get(0);
			dc = new UserInfo();
			dc.setAccountName(ac.accountName);
			dc.setPassword(ac.password);
			dc.setAccountType(ac.accountType);
			dc.setLastLoginTime(ac.lastLoginTime);
		}
		return dc;
	}

}
