/*
 * A single-package test screen that routes its clicks through the SdkHelper singleton instead of
 * BrabevelSdk. Every request uses fixed test values; nothing is read from the screen or kept from
 * a login result. Results from login and pay are appended to msgView as a running log. Resume
 * still reports to BrabevelSdk directly, and pause forwards nothing.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.util.ResUtil;

/**
 *   单包的demo
 * Demo for a single package that goes through SdkHelper and writes results to msgView.
 */
public class DemoSingleActivity extends Activity implements View.OnClickListener {

    public Button sdkInitButton;
    public Button loginFastButton;
    public Button payButton;
    public Button doEventButton;
    public Button exitButton;
    public Button doLevelEventButton;
    public TextView msgView;

    /**
     * Layout found by the name "activity_single_main" through ResUtil, so a missing layout fails
     * only at run time.
     */
    public int getLayoutId() {
        return ResUtil.getLayoutId(this, "activity_single_main");
    }

    /**
     * Unchecked cast; a wrong target type fails at the caller's assignment because T is erased to
     * View.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Must run after setContentView; views are used without a null check.
     */
    public void initViews() {
        sdkInitButton = findView(R.id.bt_sdk_init);
        loginFastButton = findView(R.id.bt_login_fast);
        msgView = findView(R.id.tv_msg);
        payButton = findView(R.id.bt_pay);
        doEventButton = findView(R.id.bt_doEvent);
        exitButton = findView(R.id.bt_exit);
        doLevelEventButton = findView(R.id.bt_doLevelEvent);

        sdkInitButton.setOnClickListener(this);
        loginFastButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        doEventButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        doLevelEventButton.setOnClickListener(this);
    }




    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bt_sdk_init) {
            SdkHelper.getInstance().initSdk(this);
        } else if (viewId == R.id.bt_login_fast) {
            // Success and failure both append the result's toString; onCancel is empty, so a
            // cancelled login leaves msgView unchanged.
            SdkHelper.getInstance().openAccount(this, new SdkCallback() {
                @Override
                public void onSuccess(LoginResult result) {
                    msgView.setText(msgView.getText() + result.toString() + "\n");
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure(LoginResult result) {
                    msgView.setText(msgView.getText() + result.toString() + "\n");
                }
            });
        } else if (viewId == R.id.bt_pay) {
            // Every field is fixed, e.g. amount 0.01 and user and role id "001", so repeated
            // presses send the same order.
            PayOrder payOrder = new PayOrder();
            payOrder.setUserId("001");
            payOrder.setProductId("test001");  //商品id
            payOrder.setQuantity("1");
            payOrder.setServerId("s001");
            payOrder.setRoleId("001");
            payOrder.setProductName("元宝");
            payOrder.setAmount(0.01);
            payOrder.setGameId("789453622");
            payOrder.setExtraData("自定义数据");
            SdkHelper.getInstance().payWithCallback(this, payOrder, new StateCallback() {
                @Override
                public void onOpen() {
                    msgView.setText(msgView.getText() + "支付成功\n");
                }

                @Override
                public void onClose() {
                    msgView.setText(msgView.getText() + "支付失败\n");
                }
            });
        } else if (viewId == R.id.bt_doEvent) {
            // trackEvent takes the action string directly, without the LoginConfig wrapper used by
            // DemoActivity.
            SdkHelper.getInstance().trackEvent(this, "level1");
        }  else if (viewId == R.id.bt_doLevelEvent){
            // Sends the fixed value 3 on every press; this screen keeps no level counter.
            SdkHelper.getInstance().onEvent(this, 3);
        } else if (viewId == R.id.bt_exit) {
            SdkHelper.getInstance().initView(this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initViews();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume goes straight to BrabevelSdk.onStart, and onPause forwards nothing to either SDK
        // class.
        BrabevelSdk.getInstance().onStart(this);
    }
}
