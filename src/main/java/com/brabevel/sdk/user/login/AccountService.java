/*
 * Static layer over the shared AccountDbHelper that turns stored Account rows into UserInfo
 * objects and saves logins. saveAccount validates the name with InputValidator and stamps the
 * current time. It then updates the row with that name if one exists and inserts a new row
 * otherwise, so repeated logins with one name keep one row. getAccounts and getLatestAccount both
 * read the list sorted newest first.
 */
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
		// Each Account is copied field by field into a new UserInfo, keeping the newest-first
		// order.
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				Account account = result.get(i);
				UserInfo info = new UserInfo();
				info.setAccountName(account.accountName);
				info.setPassword(account.password);
				info.setAccountType(account.accountType);
				info.setOpenId(account.openId);
				info.setToken(account.token);
				info.setLastLoginTime(account.lastLoginTime);
				accounts.add(info);
			}
		}
		return accounts;
	}

	public static void removeAccount(Context context, String account) {
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		dbHelper.removeAccount(account);
	}

	public static void saveAccount(Context context, String openId,
			String account, String password, int accountType, String token) {
		// The result is compared with InputValidator.SUCCESS; any other result skips saving
		// without any signal to the caller.
		if (InputValidator.validateNonEmpty(account, context).equals(
				InputValidator.SUCCESS)) {
			AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
			Account acc = new Account();
			acc.openId = openId;
			acc.token = token;
			acc.accountName = account;
			acc.password = password;
			acc.accountType = accountType;
			// Set explicitly, so toContentValues keeps this time instead of substituting its own.
			acc.lastLoginTime = System.currentTimeMillis();
			// hasAccount and the following update or insert are separate calls with no transaction
			// around them.
			if (dbHelper.hasAccount(acc)) {
				dbHelper.updateAccount(acc);
			} else {
				dbHelper.insertAccount(acc);
			}
		}
	}

	/**
	 * Returns null when no accounts are stored. Otherwise it returns the first row, the latest
	 * login because of the descending sort. Only name, password, type and time are copied, so
	 * openId and token keep UserInfo's empty-string defaults.
	 */
	public static UserInfo getLatestAccount(Context context) {
		AccountDbHelper dbHelper = AccountDbHelper.getInstance(context);
		ArrayList<Account> result = dbHelper.getAllAccounts();
		UserInfo info = null;
		if (result.size() > 0) {
			Account account = result.get(0);
			info = new UserInfo();
			info.setAccountName(account.accountName);
			info.setPassword(account.password);
			info.setAccountType(account.accountType);
			info.setLastLoginTime(account.lastLoginTime);
		}
		return info;
	}

}
