/*
 * Quick login page that lists the saved accounts from AccountService, puts the first one in the
 * name field and logs in with that account's stored token. A drop-down popup, built lazily in
 * refreshAccountList, lets the user pick another account or delete one. The choice lives in
 * selectedAccount and is mirrored in the name field and type icon. On success the refreshed
 * account and session are saved and the account page is shown. On failure the user goes to the
 * phone or username login page matching the account type, and deleting the last account replaces
 * this page with AccountMainView.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.TokenRequest;
import com.brabevel.sdk.user.request.UserInfo;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;

import java.util.ArrayList;

public class AccountSelectView extends InflatedView implements AdapterView.OnItemClickListener {

	private AccountActivity activity;

	private RelativeLayout accountLayout;  // 用户名输入框布局
	private EditText accountEdit; // 用户名输入框
	private ImageView dropdownArrow; // 下拉箭头
	private ImageView typeIcon; // 用户名输入框前面的图标
	private Button loginButton; //  登录按钮
	private TextView otherLoginText; // 其他登录方式
	/**
	 * Outer list of saved accounts; onItemClick indexes into it, and a delete replaces it with a
	 * fresh read from AccountService.
	 */
	private ArrayList<UserInfo> accounts;
	private Dialog loadingDialog;

	public AccountSelectView(AccountActivity activity) {
		super(activity, ResUtil.getLayoutId(activity,
				"brabevel__account_select_view"));
		this.activity = activity;
		// At least one saved account is required: here and in initData the first entry is read
		// with get(0), which throws on an empty list.
		accounts = AccountService.getAccounts(activity);
		selectedAccount = accounts.get(0);
		initData(activity);
	}

	@Override
	public void onCloseClicked() {
		activity.onBackPressed();
	}

	@Override
	public void initData(Context context) {
		//  用户名输入框布局
		accountLayout = (RelativeLayout) this.findViewById(ResUtil
				.getViewId(context, "brabevel_rl_loginusername"));
		//  用户名输入框
		accountEdit = (EditText) this.findViewById(ResUtil.getViewId(context,
				"brabevel_et_loginusername"));
		//  用户名输入框下拉箭头
		dropdownArrow = (ImageView) this.findViewById(ResUtil.getViewId(
				context, "brabevel_iv_accdown"));
		dropdownArrow.setOnClickListener(this);
		//  用户名输入框前面的图标
		typeIcon = (ImageView) this
				.findViewById(ResUtil.getViewId(context, "brabevel_iv_usertype"));
        //  登录按钮
		loginButton = (Button) this.findViewById(ResUtil.getViewId(context,
				"brabevel_btn_login"));
		loginButton.setOnClickListener(this);
        //  其他登录方式   手机号登录  或者  用户名登录
		otherLoginText = (TextView) this.findViewById(ResUtil.getViewId(
				context, "brabevel_tv_login_other"));
		otherLoginText.setOnClickListener(this);


		// The field and icon start from the same first entry that selectedAccount holds, so what
		// is shown matches what doLogin will send.
		accountEdit.setText(accounts.get(0).accountName);
		int accountType = accounts.get(0).accountType;
		setTypeIcon(accountType);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		activity.setTitleAndCloseVisible("", false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResUtil.getViewId(activity, "brabevel_iv_accdown")) {
			// The adapter, list and popup are built or refreshed first, so popupWindow is never
			// null when isShowing is checked below.
			refreshAccountList();
			// A showing popup is closed, and an empty list is never opened; any other case shows
			// the drop-down under the name row.
			if (popupWindow.isShowing() || accounts.size()==0) {
				dismissDropDown();
			} else {
				showDropDown();
			}
		} else if (id == ResUtil.getViewId(activity, "brabevel_btn_login")) {
			doLogin();
		} else if (id == ResUtil.getViewId(activity, "brabevel_tv_login_other")) {
			AccountMainView accountMainView = new AccountMainView(activity);
			activity.pushView(accountMainView);
		}
	}

	/**
	 * The account whose token doLogin sends; it starts as the first saved account and changes on
	 * item click or when the selected account is deleted.
	 */
	private UserInfo selectedAccount;

	/**
	 * Token login for selectedAccount in the background, behind a cancelable waiting dialog whose
	 * cancel stops the task; onCancelled is empty, so a cancel leads nowhere.
	 */
	private void doLogin() {
		final ActivityBackgroundTask<UserInfoResponse> task = new ActivityBackgroundTask<UserInfoResponse>() {

			@Override
			public UserInfoResponse doInBackground() {
				return ApiClient.getInstance(activity).tokenLogin(new TokenRequest(activity, selectedAccount.token));
			}

			@Override
			public void onResult(UserInfoResponse result) {
				DialogHelper.dismissDialog(loadingDialog);

				String message = ResUtil.getStringValue(activity,
						"brabevel_net_error");
				if (result != null) {
					if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
						// Name, password and type are kept from the saved entry, while openId and
						// token come from the response, so the next quick login sends the new
						// token.
						AccountService.saveAccount(activity,
                                result.getOpenId(),
                                selectedAccount.accountName,
                                selectedAccount.password, selectedAccount.accountType,
                                result.getToken());
						PrefsStore.saveAccount(activity, result,selectedAccount.accountName);

						// Unlike FastRegisterView, which passes only openId and name, this result
						// also carries age, gender and birthday from the response.
						LoginResult credential = new LoginResult(result.getOpenId(), selectedAccount.accountName, result.getAge(), result.getGender(), result.getBirthday());
						activity.showAccountView(result.getBaseResponse().getMsg(), credential);
						return;
					} else {
						message = result.getBaseResponse().getMsg();
					}
				}

				// A null result and a non-OK status both reach this point. After the toast the
				// user is moved to a full login page: phone login prefilled with the saved number
				// for type 1, username login for any other type.
				ToastUtils.showLong(activity, message);
                InflatedView inflatedView = null;
                if (selectedAccount.accountType == 1) { // 手机号使用登录
                    inflatedView = new PhoneLoginView(activity, selectedAccount.accountName);
                } else {    //  用户名登录
                    inflatedView = new AccountLoginView(activity);
                }
				activity.pushView(inflatedView);
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		};

		task.execute();
		loadingDialog = DialogHelper.showCancelableWaitingDialog(activity,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						task.cancel();
					}
				});
	}

	private PopupWindow popupWindow = null;
	private ListView listView = null;
	private AccountAdapter adapter = null;

	/**
	 * Builds the adapter, list and popup on first use and reuses them afterwards, pointing the
	 * adapter at the current outer list each time. The width is read from the name row but used
	 * only when the popup is first created, so later size changes of that row do not resize it.
	 */
	private void refreshAccountList() {
		View v = this.findViewById(ResUtil.getViewId(activity,
				"brabevel_rl_loginusername"));
		int width = v.getWidth();
		if (adapter == null) {
			adapter = new AccountAdapter(accounts);
		} else {
			adapter.setAccounts(accounts);
		}

		if (listView == null) {
			listView = new ListView(activity);
		}


		listView.setDivider(new ColorDrawable(0xff202022));
		listView.setCacheColorHint(0xff313133);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);

		listView.setAdapter(adapter);

		if (popupWindow == null) {
			popupWindow = new PopupWindow(
					listView,
					width,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		// Focusable and outside-touchable, with the background drawable set below, so a touch
		// outside the popup can dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil
				.getDrawableId(activity, "brabevel_white_bg")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Holds its own reference to a list, which starts as the outer accounts and is repointed on
	 * each refreshAccountList.
	 */
	private class AccountAdapter extends BaseAdapter {
		private ArrayList<UserInfo> accounts;

		public AccountAdapter(ArrayList<UserInfo> accounts) {
			this.accounts = accounts;
		}

		public void setAccounts(ArrayList<UserInfo> accounts) {
			this.accounts = accounts;
		}

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			AccountViewHolder holder;

			final String accountName = accounts.get(position).accountName;
			final int accountType = accounts.get(position).accountType;

			// Row views are inflated once and then recycled. The holder stored as the tag saves
			// the three lookups on reuse, but icon, name and delete listener are still rebound for
			// every position.
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(activity,
						"brabevel_account_list_item"), null);

				holder = new AccountViewHolder();
				holder.icon = (ImageView) convertView.findViewById(ResUtil
						.getViewId(activity, "brabevel_iv_usertype"));
				holder.nameView = (TextView) convertView.findViewById(ResUtil
						.getViewId(activity, "brabevel_account_name"));
				holder.deleteLayout = (RelativeLayout) convertView
						.findViewById(ResUtil.getViewId(activity,
								"brabevel_account_dele"));
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}

			if (accountType == 1) {
				holder.icon.setBackgroundDrawable(getResources().getDrawable(
						ResUtil.getDrawableId(activity, "brabevel_login_phone")));
			} else {
				holder.icon.setBackgroundDrawable(getResources().getDrawable(
						ResUtil.getDrawableId(activity, "brabevel_login_user")));
			}
			holder.nameView.setText(accountName);
			// A new listener per bind captures this row's position and name, so a recycled row
			// deletes the entry it now shows.
			holder.deleteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Here accounts is the adapter's own list, so the row leaves the drop-down at
					// once; removeAccount updates storage and the outer list is then read again.
					// For example, with [a, b, c] and b selected, deleting row 1 leaves the
					// adapter with [a, c] and selects the first entry of the reread list.
					accounts.remove(position);
					AccountService.removeAccount(activity, accountName);

					AccountSelectView.this.accounts = AccountService.getAccounts(activity);

					// The size test reads the adapter's list. Once it is empty, the popup is
					// closed and AccountMainView is shown through showAsRoot, as no saved account
					// is left to pick.
					if (AccountSelectView.this.accounts == null || accounts.size() == 0) {
						dismissDropDown();
						AccountMainView mainView = new AccountMainView(activity);
						activity.showAsRoot(mainView);
					} else if (accountName.equals(selectedAccount.accountName)) {
						// the deleted account was the selected one: select the newest left
						selectedAccount = AccountSelectView.this.accounts.get(0);
						accountEdit.setText(selectedAccount.accountName);
						setTypeIcon(selectedAccount.accountType);
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	};

	private class AccountViewHolder {
		ImageView icon;
		TextView nameView;
		RelativeLayout deleteLayout;
	}

	/**
	 * Needs the popup built by refreshAccountList; each caller in this class reaches it only after
	 * that has run.
	 */
	public void dismissDropDown() {
		popupWindow.dismiss();
	}

	public void showDropDown() {
		RelativeLayout accountLayout = (RelativeLayout) this
				.findViewById(ResUtil.getViewId(activity,
						"brabevel_rl_loginusername"));
		popupWindow.showAsDropDown(accountLayout, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the outer accounts list; selection, field and icon change together
		// before the popup closes.
		selectedAccount = accounts.get(position);
		accountEdit.setText(selectedAccount.accountName);
		setTypeIcon(selectedAccount.accountType);
		dismissDropDown();
	}

	private void setTypeIcon(int accountType) {
		// Only type 1 gets the phone icon; every other value, including the 0 saved by one-key
		// login, gets the user icon.
		if (accountType == 1) {
			typeIcon.setImageDrawable(getResources().getDrawable(
					ResUtil.getDrawableId(activity, "brabevel_login_phone")));
		} else {
			typeIcon.setImageDrawable(getResources().getDrawable(
					ResUtil.getDrawableId(activity, "brabevel_login_user")));
		}
	}
}
