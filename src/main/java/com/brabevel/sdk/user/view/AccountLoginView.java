/*
 * Two-tab login and registration screen shown inside AccountActivity. initData builds the tabs and
 * binds the views. onClick validates the input and starts doLogin or doRegister, each of which
 * runs the account call on an ActivityBackgroundTask behind a cancelable waiting dialog. On
 * STATUS_OK the account is saved to AccountService and PrefsStore, and showAccountView receives
 * the server message and a LoginResult. Otherwise a toast shows the server's message or a network
 * error.
 */
package com.brabevel.sdk.user.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.login.AccountService;
import com.brabevel.sdk.user.request.AccountLoginRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.utils.InputValidator;

public class AccountLoginView extends InflatedView{
	/**
	 * Typed as AccountActivity so showAccountView and setTitleAndCloseVisible can be called; it
	 * also serves as each task's Activity.
	 */
	public AccountActivity activity;
	public TextView tvAgreement;
	public Button btnLogin,btnRegister;
	public EditText etLoginUsername,etLoginPassword;
	public EditText etRegisterUsername,etRegisterPassword;
	public CheckBox cbAgree;
	/**
	 * Waiting dialog of the latest request, shared by doLogin and doRegister; onResult dismisses
	 * whatever it holds at that moment.
	 */
	public Dialog loadingDialog;
	
	public AccountLoginView(AccountActivity act) {
		super(act,ResUtil.getLayoutId(act, "brabevel_userlogin_view"));
		activity=act;
		// Must follow super(...), which receives the layout whose views initData looks up.
		initData(act);
	}
	
	/**
	 * After a successful login, saves the typed password with account type 0 so the account is
	 * kept among AccountService's saved accounts.
	 */
	private void doLogin(final String username,final String password){
		final ActivityBackgroundTask<UserInfoResponse> task=new ActivityBackgroundTask<UserInfoResponse>(){

			@Override
			public void onResult(UserInfoResponse r) {			
				DialogHelper.dismissDialog(loadingDialog);
				// Default message, used when the response is null.
				String toast=ResUtil.getStringValue(getActivity(), "brabevel_net_error");			
				if(r!=null){					
					if(r.getBaseResponse().getStatus()==StatusResponse.STATUS_OK){
						AccountService.saveAccount(getActivity(), r.getOpenId(), username, password, 0,r.getToken());
						PrefsStore.saveAccount(getActivity(), r, username);
						// Login passes age, gender and birthday to LoginResult; registration below
						// passes only the open id and name.
						activity.showAccountView(r.getBaseResponse().getMsg(),new LoginResult(r.getOpenId(),username,r.getAge(),r.getGender(),r.getBirthday()));
						return;
					}else
						toast=r.getBaseResponse().getMsg();
				}
				 ToastUtils.showLong(getActivity(), toast);
			}

			@Override
			public UserInfoResponse doInBackground() {
				return ApiClient.getInstance(getActivity()).accountLogin(new AccountLoginRequest(getActivity(),username,password));
			}

			@Override
			public Activity getActivity() {			
				return activity;
			}

			@Override
			public void onCancelled() {
				
			}
			
			};
		task.execute();
		// Cancelling only stops the task; nothing else is notified, and the screen stays open.
		loadingDialog=DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
				
			}
		});
		
		
	}
	
	/**
	 * Same flow as doLogin but calls register; a successful registration is saved and shown
	 * exactly like a login.
	 */
	private void doRegister(final String username,final String password){
	final ActivityBackgroundTask<UserInfoResponse> task=new ActivityBackgroundTask<UserInfoResponse>(){

			@Override
			public void onResult(UserInfoResponse r) {			
				DialogHelper.dismissDialog(loadingDialog);
				String toast=ResUtil.getStringValue(getActivity(), "brabevel_net_error");			
				if(r!=null){					
					if(r.getBaseResponse().getStatus()==StatusResponse.STATUS_OK){
						
						AccountService.saveAccount(getActivity(), r.getOpenId(), username, password, 0,r.getToken());
						PrefsStore.saveAccount(getActivity(), r, username);
						activity.showAccountView(r.getBaseResponse().getMsg(),new LoginResult(r.getOpenId(),username));
						return;
					}else
						toast=r.getBaseResponse().getMsg();
				}
				 ToastUtils.showLong(getActivity(), toast);
			}

			@Override
			public UserInfoResponse doInBackground() {
				
				return ApiClient.getInstance(getActivity()).register(new AccountLoginRequest(getActivity(),username,password));
			}

			@Override
			public Activity getActivity() {				
				return activity;
			}

			@Override
			public void onCancelled() {
				
			}
			
			};
		task.execute();
		loadingDialog=DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel();
				
			}
		});

	}

	@Override
	public void onCloseClicked() {		
		// Closing behaves like the back key on the hosting activity.
		activity.onBackPressed();
		
	}

	@Override
	public void initData(Context context) {
		// A TabHost found with findViewById needs setup() before addTab, and the layout must use
		// the framework id tabhost.
		TabHost tabhost=(TabHost)findViewById(android.R.id.tabhost);
		tabhost.setup();
		// Tab content comes from child views with ids tab1 and tab2 in the same layout.
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator(ResUtil.getStringValue(context, "brabevel_account_login_user"),null).setContent(ResUtil.getViewId(context, "tab1")));
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator(ResUtil.getStringValue(context, "brabevel_account_login_register"),null).setContent(ResUtil.getViewId(context, "tab2")));
	
		TabWidget tabWidget=tabhost.getTabWidget();
		for(int i=0;i<tabWidget.getChildCount();i++){
			// Height 120 is in raw pixels, so the tabs do not scale with screen density.
			tabWidget.getChildAt(i).getLayoutParams().height=120;
			tabWidget.getChildAt(i).setBackgroundResource(ResUtil.getDrawableId(context, "brabevel_tab"));
			// The default indicator keeps its label in android.R.id.title, which is restyled here.
			TextView tv=(TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(18f);
			tv.setTextColor(ResUtil.getColor(context, "brabevel_light_black"));
			
		}
		tvAgreement=(TextView)findViewById(ResUtil.getViewId(context, "brabevel_tv_agreement"));
		tvAgreement.setOnClickListener(this);
		btnLogin=(Button)findViewById(ResUtil.getViewId(context, "brabevel_btn_login"));
		btnLogin.setOnClickListener(this);
		btnRegister=(Button)findViewById(ResUtil.getViewId(context, "brabevel_btn_register"));
		btnRegister.setOnClickListener(this);
		etLoginUsername=(EditText)findViewById(ResUtil.getViewId(context, "brabevel_et_loginusername"));
		etLoginPassword=(EditText)findViewById(ResUtil.getViewId(context, "brabevel_et_loginpassword"));
		etRegisterUsername=(EditText)findViewById(ResUtil.getViewId(context, "brabevel_et_registerusername"));
		etRegisterPassword=(EditText)findViewById(ResUtil.getViewId(context, "brabevel_et_registerpassword"));
		cbAgree=(CheckBox)findViewById(ResUtil.getViewId(context, "brabevel_cb"));
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		activity.setTitleAndCloseVisible("",true);
	}

	@Override
	public void onClick(View v) {
		 // Ids are looked up by resource name through ResUtil on every click and compared with the
		 // clicked view's id.
		 int id=v.getId();
		 if(id==ResUtil.getViewId(activity, "brabevel_tv_agreement"))
			 DialogHelper.showAgreementDialog(activity);
		 else if(id==ResUtil.getViewId(activity, "brabevel_btn_login")){
			 String username=etLoginUsername.getText().toString();
			 String password=etLoginPassword.getText().toString();
			 
			 // Both fields are validated first; the username error takes precedence, and only the
			 // first failing field gets focus and a toast.
			 String usernameError=InputValidator.validateNonEmpty(username, activity);
			 String passwordError=InputValidator.validateNonEmpty(password, activity);
			 
			 if(usernameError!=InputValidator.SUCCESS){
				 etLoginUsername.requestFocus();
				 ToastUtils.showLong(activity, usernameError);
				 return;
			 }
			 if(passwordError!=InputValidator.SUCCESS){
				 etLoginPassword.requestFocus();
				 ToastUtils.showLong(activity, passwordError);
				 return;
			 }	
			 // Checked last, so it matters only once both fields are filled; the register branch
			 // never checks it.
			 if(!cbAgree.isChecked()){
				 ToastUtils.showLong(activity, ResUtil.getStringValue(activity, "brabevel_user_agree_tip"));
				 return;
			 }
			 doLogin(username,password);			 
		 }else if(id==ResUtil.getViewId(activity, "brabevel_btn_register")){
			 String username=etRegisterUsername.getText().toString();
			 String password=etRegisterPassword.getText().toString();		 
		 
			 // Registration requires only non-empty fields; the phone and ID checks in
			 // InputValidator are not applied.
			 String usernameError=InputValidator.validateNonEmpty(username, activity);
			 String passwordError=InputValidator.validateNonEmpty(password, activity);		 
		 
			 if(usernameError!=InputValidator.SUCCESS){
				 etRegisterUsername.requestFocus();
				 ToastUtils.showLong(activity, usernameError);
				 return;
			 }
			 if(passwordError!=InputValidator.SUCCESS){
				 etRegisterPassword.requestFocus();
				 ToastUtils.showLong(activity, passwordError);
				 return;
			 }				
			 doRegister(username, password);
		 }
		
	}

}
