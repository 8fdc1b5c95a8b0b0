/*
 * Stores saved login accounts in one SQLite table, one row per account, with insert, update,
 * delete, lookup and an all-rows query ordered by newest login first. getInstance creates one
 * shared helper. Its constructor opens the writable database and keeps it in the database field,
 * which every data method uses directly. The nested Account class converts between a Cursor row,
 * ContentValues and a log line with secrets masked. The table has no unique constraint on
 * account_name, so callers check hasAccount before choosing update or insert.
 */
package com.brabevel.sdk.user.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brabevel.sdk.util.Logger;

import java.util.ArrayList;

/**
 * Handles internal storage of user information in the SQLite database.
 *
 */
public class AccountDbHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; raising DB_VERSION makes the helper call onUpgrade the next time
	 * the database is opened.
	 */
	public static final String DB_NAME = "brabevel_sdk_db";
	public static final int DB_VERSION = 1;
	/**
	 * Opened once in the constructor; every data method below reads and writes through this handle
	 * rather than reopening the database.
	 */
	public SQLiteDatabase database;

	public static final String TABLE_ACCOUNT = "brabevel_Account";
	// account fields
	public static final String COLUMN_OPEN_ID = "open_id";
	public static final String COLUMN_ACCOUNT_TOKEN = "account_token";
	public static final String COLUMN_ACCOUNT_NAME = "account_name";
	public static final String COLUMN_ACCOUNT_PWD = "account_pwd";
	public static final String COLUMN_ACCOUNT_TYPE = "account_type";
	public static final String COLUMN_LAST_LOGIN_TIME = "last_login_time";

	/**
	 * Set lazily by getInstance; the constructor is also public, so other code can still build
	 * separate helpers.
	 */
	public static AccountDbHelper instance;

	/**
	 * A container class representing an account row stored in the local
	 * database
	 *
	 */
	public static class Account {
		public Account() {
		}

		/**
		 * A fresh Account starts with empty strings, so isNameEmpty is true until accountName is
		 * set; a lastLoginTime of zero means unset, as toContentValues shows.
		 */
		public String openId = "";
		public String token = "";
		public String accountName = "";
		public String password = "";
		public int accountType;
		public long lastLoginTime = 0;

		/**
		 * Reads the row the cursor already points at and does not move the cursor. Returns null
		 * for a null cursor or one past the last row. Column indexes are looked up by name, so the
		 * query must select all six account columns.
		 */
		public static Account fromCursor(Cursor cursor) {
			Account account = null;
			if ((cursor != null) && !cursor.isAfterLast()) {
				account = new Account();
				account.openId = cursor.getString(cursor
						.getColumnIndex(COLUMN_OPEN_ID));
				account.token = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACCOUNT_TOKEN));
				account.accountName = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACCOUNT_NAME));
				account.password = cursor.getString(cursor
						.getColumnIndex(COLUMN_ACCOUNT_PWD));
				account.accountType = cursor.getInt(cursor
						.getColumnIndex(COLUMN_ACCOUNT_TYPE));
				account.lastLoginTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_LAST_LOGIN_TIME));
			}
			return account;
		}

		/**
		 * Only the empty string counts as empty; a null accountName returns false here and so
		 * passes the guards in insertAccount, updateAccount and hasAccount.
		 */
		public boolean isNameEmpty() {
			return "".equals(this.accountName);
		}

		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put(COLUMN_OPEN_ID, openId);
			values.put(COLUMN_ACCOUNT_TOKEN, token);
			values.put(COLUMN_ACCOUNT_NAME, this.accountName);
			values.put(COLUMN_ACCOUNT_PWD, this.password);
			values.put(COLUMN_ACCOUNT_TYPE, this.accountType);
			// A zero time is replaced by the current clock when the row is written. For example,
			// an Account saved without setting the time is stored as now, while a non-zero value
			// such as 5000 is stored unchanged.
			values.put(COLUMN_LAST_LOGIN_TIME,
					this.lastLoginTime == 0 ? System.currentTimeMillis()
							: this.lastLoginTime);
			return values;
		}

		@Override
		public String toString() {
			// token and password are masked since this text is written to the log
			StringBuilder builder = new StringBuilder();
			builder.append(COLUMN_OPEN_ID).append("=").append(this.openId)
					.append(" ");
			builder.append("token").append("=")
					.append("***").append(" ");
			builder.append(COLUMN_ACCOUNT_NAME).append("=")
					.append(this.accountName).append(" ");
			builder.append("account_password").append("=")
					.append("***").append(" ");
			builder.append(COLUMN_ACCOUNT_TYPE).append("=")
					.append(this.accountType).append(" ");
			// The trailing newline puts each logged account on its own line.
			builder.append(COLUMN_LAST_LOGIN_TIME).append("=")
					.append(this.lastLoginTime).append("\n");
			return builder.toString();
		}

	}

	/**
	 * Synchronized so that concurrent first calls build only one helper; the context from the
	 * first call is the one kept, and later contexts are ignored.
	 */
	public static synchronized AccountDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDbHelper(context);
		}
		return instance;
	}

	public AccountDbHelper(Context context) {
		// open with automatic upgrading
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade at once, so construction can do disk work on the
		// calling thread.
		this.database = this.getWritableDatabase();
	}

	/**
	 * Because of "if not exists", onUpgrade can reuse this method. The _id column is the only key;
	 * account_name is not unique.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建账号信息表
		StringBuilder createTableBuilder = new StringBuilder();
		createTableBuilder.append("create table if not exists ")
				.append(TABLE_ACCOUNT).append(" ( ");
		createTableBuilder.append("_id integer primary key autoincrement , ");
		createTableBuilder.append(COLUMN_OPEN_ID).append(" varchar(100),");
		createTableBuilder.append(COLUMN_ACCOUNT_TOKEN).append(
				" varchar(1000),");
		createTableBuilder.append(COLUMN_ACCOUNT_NAME).append(
				" varchar(100),");
		createTableBuilder.append(COLUMN_ACCOUNT_PWD).append(" varchar(100),");
		createTableBuilder.append(COLUMN_ACCOUNT_TYPE).append(" integer,");
		createTableBuilder.append(COLUMN_LAST_LOGIN_TIME).append(" integer");
		createTableBuilder.append(");");

		db.execSQL(createTableBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-runs the create statement, which leaves an existing table and its rows untouched
		// because of "if not exists".
		onCreate(db);
	}


	/**
	 * inserts a new account into the database
	 *
	 * @param account
	 * @return the new row id, or -1 on failure
	 */
	public long insertAccount(Account account) {
		// Null accounts and accounts with an empty name are rejected before the database is
		// touched, returning -1, the same value as a failed insert.
		if ((account == null) || account.isNameEmpty()) {
			return -1;
		}
		long nRet = - 1;
		try {
			// SQLiteDatabase.insert returns the new row id, or -1 on error; the log line runs only
			// for a positive id.
			nRet = database.insert(TABLE_ACCOUNT, null,
					account.toContentValues());
			if (nRet > 0) {
				Logger.debug("DBHelper.insertNewAccount() - "
						+ account.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and mapped to -1, so callers never see it thrown.
			nRet = -1;
		}
		return nRet;
	}

	/**
	 * clears the accounts from the database
	 *
	 * @return success/failure
	 */
	public boolean clearAccounts() {
		// Returns true only if at least one row was deleted; clearing an already empty table
		// returns false.
		return (database.delete(TABLE_ACCOUNT, null, null)) > 0;
	}

	public boolean removeAccount(String accountName) {
		// Returns false for a null or empty name. Otherwise it deletes every row with that name,
		// so duplicates all go, and returns false only when nothing matched.
		if (accountName == null || "".equals(accountName)) {
			return false;
		}
		return (database.delete(TABLE_ACCOUNT, COLUMN_ACCOUNT_NAME + "=?",
				new String[] { accountName })) > 0;
	}

	public ArrayList<Account> getAllAccounts() {
		ArrayList<Account> response = new ArrayList<Account>();
		// Sorted by last_login_time descending, so index 0 is the most recent login;
		// AccountService.getLatestAccount relies on this order.
		Cursor cursor = this.database.query(TABLE_ACCOUNT, null, null, null, null, null, "last_login_time desc");
		Account account;
		// moveToFirst is false on an empty table, which leaves the list empty; the cursor is
		// closed in either case.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				account = Account.fromCursor(cursor);
				if (account != null) {
					Logger.debug("DBHelper.getAllAccounts() - " + account.toString());
					response.add(account);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return response;
	}

	public boolean hasAccount(Account account) {
		if ((account == null) || account.isNameEmpty()) {
			return false;
		}
		Cursor cursor = this.database.query(TABLE_ACCOUNT, null, COLUMN_ACCOUNT_NAME + "=?",
				new String[] { account.accountName }, null, null, null);
		// Only the row count matters: one or more rows with that name gives true.
		if (cursor.getCount() < 1) {
			cursor.close();
			Logger.debug("isAccountPresent(...) - false");
			return false;
		}
		cursor.close();
		Logger.debug("isAccountPresent(...) - true");
		return true;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that name, or -1 for invalid input or
	 * a database exception. Every row sharing the name gets the same values, including the current
	 * time if lastLoginTime is 0.
	 */
	public int updateAccount(Account account) {
		if ((account == null) || account.isNameEmpty()) {
			return -1;
		}
		int nUpdate;
		try {
			Logger.debug("DBHelper.updateAccount() - " + account.toString());
			nUpdate = database.update(TABLE_ACCOUNT, account.toContentValues(),
					COLUMN_ACCOUNT_NAME + "=?",
					new String[] { account.accountName });
			if (nUpdate > 0) {
				Logger.debug("DBHelper.updateAccount(...)+update a record");
			}
		} catch (Exception e) {
			e.printStackTrace();
			nUpdate = -1;
		}
		return nUpdate;
	}

}
