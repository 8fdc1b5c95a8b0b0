/*
 * Shows the name and password from a one-key registration and finishes the registration either
 * when the user confirms or when an 8-second countdown runs out. Finishing saves a screenshot of
 * the window to the device's image store, then shows the account page with a login result built
 * from the response's openId and name. Confirming and detaching both cancel the countdown, so the
 * timer does not run finishRegister after the page is left.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.LoginResult;
import com.brabevel.sdk.common.view.InflatedView;
import com.brabevel.sdk.user.AccountActivity;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.util.PermissionUtil;
import com.brabevel.sdk.util.ResUtil;

import java.util.UUID;

public class FastRegisterView extends InflatedView {

    private AccountActivity activity;
    private AccountResponse response;
    private TextView usernameText;
    private TextView passwordText;
    private Button confirmButton;

    private RegisterCountdownTimer countdownTimer;

    public FastRegisterView(AccountActivity activity, AccountResponse result) {
        super(activity, ResUtil.getLayoutId(activity, "brabevel_fastregister_view"));
        this.activity = activity;
        this.response = result;
        initData(activity);
    }

    @Override
    public void onCloseClicked() {
        activity.onBackPressed();
    }

    @Override
    public void initData(Context context) {
        confirmButton = (Button) this.findViewById(ResUtil.getViewId(context,
                "brabevel_btn_sure"));
        confirmButton.setOnClickListener(this);
        usernameText = (TextView) this.findViewById(ResUtil.getViewId(context,
                "brabevel_tv_username"));
        passwordText = (TextView) this.findViewById(ResUtil.getViewId(context,
                "brabevel_tv_password"));
        // Name and password are appended to the labels' existing text, so the captions come from
        // the layout.
        usernameText.setText(usernameText.getText() + response.getAccountName());
        passwordText.setText(passwordText.getText() + response.getPassword());
        // The timer is created only after confirmButton is found, because its originalText field
        // reads the button text when the timer is constructed.
        countdownTimer = new RegisterCountdownTimer(8 * 1000, 1000);
        countdownTimer.start();
        // Storage permission is requested as soon as the page opens, ahead of the screenshot that
        // finishRegister saves.
        PermissionUtil.requestStorage(activity);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity.setTitleAndCloseVisible("", false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The page is replaced or its activity is gone: the countdown must not finish it later.
        countdownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getViewId(activity, "brabevel_btn_sure")) {
            countdownTimer.cancel();
            finishRegister();
        }
    }

    public void finishRegister() {
        // 保存注册截图到本地
        saveScreenshot();

        // The screenshot is taken first, while the window still shows the name and password; only
        // after that does showAccountView change the page.
        LoginResult credential = new LoginResult(response.getOpenId(), response.getAccountName());
        activity.showAccountView(response.getBaseResponse().getMsg(), credential);
    }

    private class RegisterCountdownTimer extends CountDownTimer {
        /**
         * Read once, so each tick writes a fresh count instead of stacking counts; with 7400 ms
         * left the button shows its text followed by (7).
         */
        final String originalText = confirmButton.getText().toString();

        public RegisterCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finishRegister();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            confirmButton.setText(originalText + " (" + millisUntilFinished / 1000 + ")");
        }
    }

    public void saveScreenshot() {
        try {
            // The decor view's drawing cache gives a bitmap of the whole window as it is currently
            // drawn.
            View decorView = activity.getWindow().getDecorView();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache();
            Bitmap screenshot = decorView.getDrawingCache();
            // The image gets a random UUID name so repeated saves get distinct titles, and the
            // returned content URI string is then broadcast for a media scan.
            String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                    screenshot, UUID.randomUUID().toString()
                            + ".png", "");
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse(imageUrl));
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
