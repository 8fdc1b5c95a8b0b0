/*
 * Full-screen form that collects a real name and an ID card number and checks both locally. It
 * then sends them with the saved token to the real-name API on a background task, while a
 * cancelable waiting dialog is shown. On a status-OK reply it records the verified state in
 * preferences and finishes. Otherwise it toasts the server message, or the network-error text when
 * no reply came back. The back and home keys are swallowed and outside touches do not finish it,
 * so in this class the screen closes only through the close icon, a successful submit or close().
 */
package com.brabevel.sdk.antiaddiction.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brabevel.sdk.common.view.DialogHelper;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.util.ActivityBackgroundTask;
import com.brabevel.sdk.util.ApiClient;
import com.brabevel.sdk.util.PrefsStore;
import com.brabevel.sdk.util.ResUtil;
import com.brabevel.sdk.util.ToastUtils;
import com.brabevel.sdk.user.request.RealNameRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.utils.InputValidator;

public class RealNameActivity extends Activity implements View.OnClickListener {

    public ImageView closeButton;
    public EditText nameInput;
    public EditText cardInput;
    public Button submitButton;
    public Dialog dialog;
    public boolean cancellable;

    /**
     * The flag is read back in onCreate under the same "is_can_cancel" key; false hides the close
     * icon.
     */
    public static void start(Activity activity, boolean cancellable) {
        Intent intent = new Intent(activity, RealNameActivity.class);
        intent.putExtra("is_can_cancel", cancellable);
        activity.startActivity(intent);
    }

    private void initViews() {
        closeButton = findViewById(ResUtil.getViewId(this, "brabevel_iv_close"));
        closeButton.setOnClickListener(this);

        nameInput = findViewById(ResUtil.getViewId(this, "brabevel_edt_name"));
        cardInput = findViewById(ResUtil.getViewId(this, "brabevel_edt_card"));
        submitButton = findViewById(ResUtil.getViewId(this, "brabevel_btn_real"));
        submitButton.setOnClickListener(this);
        // Depends on cancellable already having been read from the intent, which is why onCreate
        // sets it before calling initViews.
        closeButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
    }

    public void close() {
        finish();
    }

    public void submitRealName(final Activity activity, final String realName, final String cardNum) {
        // onResult receives the reply from doInBackground and treats a null reply as a network
        // error.
        final ActivityBackgroundTask<UserInfoResponse> task = new ActivityBackgroundTask<UserInfoResponse>() {

            @Override
            public void onResult(UserInfoResponse result) {
                // The waiting dialog is closed first, whatever the outcome.
                DialogHelper.dismissDialog(dialog);
                String message = ResUtil.getStringValue(activity, "brabevel_net_error");
                if (result != null) {
                    // On code 200, bit 0 of "brabevel_sdk_account_st" is set and the other bits are
                    // kept. For example, 2 becomes 3. TipDialog reads this bit to hide its
                    // real-name button.
                    if (result.getBaseResponse().getStatus() == StatusResponse.STATUS_OK) {
                        int st = PrefsStore.getInt(activity, "brabevel_sdk_account_st");
                        st |= 1;
                        PrefsStore.putInt(activity, "brabevel_sdk_account_st", st);
                        // Finishes the activity passed in, which onClick sets to this screen.
                        activity.finish();
                        return;
                    } else {
                        message = result.getBaseResponse().getMsg();
                    }
                }
                ToastUtils.showLong(activity, message);
            }

            @Override
            public UserInfoResponse doInBackground() {
                // The token is read on the background thread at the moment of sending, together
                // with the trimmed inputs.
                String token = PrefsStore.getString(activity, "brabevel_sdk_token");
                return ApiClient.getInstance(activity).realNameVerify(new RealNameRequest(realName, cardNum, token));
            }

            @Override
            public Activity getActivity() {
                return RealNameActivity.this;
            }

            @Override
            public void onCancelled() {
            }
        };
        // The task starts before the dialog is shown. Cancelling the dialog cancels the task, and
        // the empty onCancelled then shows nothing.
        task.execute();
        dialog = DialogHelper.showCancelableWaitingDialog(activity, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read and trimmed on every click, including a click on the close icon,
        // though only submit uses them.
        final String realName = nameInput.getText().toString().trim();
        final String cardNum = cardInput.getText().toString().trim();
        final Activity activity = this;
        String error = null;
        if (id == ResUtil.getViewId(this, "brabevel_btn_real")) {//实名制
            error = InputValidator.validateNonEmpty(realName, activity);
            // Compared by reference, so a validator must return the SUCCESS object itself for a
            // pass. The name is checked before the card, and only the first error is toasted.
            if (error != InputValidator.SUCCESS) {
                ToastUtils.showLong(activity, error);
                return;
            }
            error = InputValidator.validateIdCard(cardNum, activity);
            if (error != InputValidator.SUCCESS) {
                ToastUtils.showLong(activity, error);
                return;
            }
            submitRealName(activity, realName, cardNum);
        } else if (id == ResUtil.getViewId(this, "brabevel_iv_close")) {//关闭窗口
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A missing extra defaults to false, so a plain intent gives a screen without the close
        // icon.
        cancellable = getIntent().getBooleanExtra("is_can_cancel", false);
        setFinishOnTouchOutside(false);
        setContentView(ResUtil.getLayoutId(this, "brabevel_antiaddiction_realname_layout"));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home, so neither key leaves this screen through the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
