/*
 * Builds a full-screen test screen from a layout found by name, binds its buttons and sends every
 * click through one onClick chain to the BrabevelSdk singleton. The login callbacks store openId
 * in a field. The pay, role and event buttons copy that field into their requests, so they send
 * null until a login callback has run. The level field starts at 1 and only the level-up button
 * changes it. onPause and onResume forward to the SDK, so the SDK sees every pause and resume of
 * this screen.
 */
package com.brabevel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brabevel.sdk.callback.SdkCallback;
import com.brabevel.sdk.callback.StateCallback;
import com.brabevel.sdk.util.ResUtil;

/**
 * Demo screen that wires each button to a BrabevelSdk call and appends the results to msgView.
 */
public class DemoActivity extends Activity implements View.OnClickListener {

    public Button sdkInitButton;
    public Button loginPhoneButton;
    public Button showFloatButton;
    public Button hideFloatButton;
    public Button logoutButton;
    public Button payButton;
    public Button createRoleButton;
    public Button exitButton;
    public Button doEventButton;
    public Button doLevelEventButton;
    public Button roleLoginButton;
    public TextView msgView;
    public EditText payMoneyInput;

    /**
     * Set in both the success and failure login callbacks; null until one of them runs, and every
     * later PayOrder or LoginConfig copies whatever it holds then.
     */
    public String openId;
    public int level = 1;

    /**
     * Resolves the layout by resource name through ResUtil rather than by an R constant, so a
     * missing "activity_main" shows up only at run time.
     */
    public int getLayoutId() {
        return ResUtil.getLayoutId(this, "activity_main");
    }

    /**
     * Unchecked cast: T is erased to View, so a wrong target type throws ClassCastException at the
     * caller's assignment, not here.
     */
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Must run after setContentView, because findViewById searches the content view; each view is
     * used at once without a null check.
     */
    public void initViews() {
        sdkInitButton = findView(R.id.bt_sdk_init);
        loginPhoneButton = findView(R.id.bt_login_phone);
        logoutButton = findView(R.id.bt_loginout);

        showFloatButton = findView(R.id.bt_showFloat);
        hideFloatButton = findView(R.id.bt_hideFloat);

        msgView = findView(R.id.tv_msg);
        payButton = findView(R.id.bt_pay);
        createRoleButton = findView(R.id.bt_createRole);
        doEventButton = findView(R.id.bt_doEvent);
        exitButton = findView(R.id.bt_exit);
        doLevelEventButton = findView(R.id.bt_doLevelEvent);
        roleLoginButton = findView(R.id.bt_roleLogin);
        payMoneyInput = findView(R.id.et_paymoney);

        sdkInitButton.setOnClickListener(this);
        loginPhoneButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        doEventButton.setOnClickListener(this);

        showFloatButton.setOnClickListener(this);
        hideFloatButton.setOnClickListener(this);

        payButton.setOnClickListener(this);
        createRoleButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        doLevelEventButton.setOnClickListener(this);
        roleLoginButton.setOnClickListener(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bt_sdk_init) {    //初始化Sdk

            BrabevelSdk.getInstance().initSdk(this);
        } else if (viewId == R.id.bt_login_phone) {  //登录
            BrabevelSdk.getInstance().openAccountCenter(this, new SdkCallback() {
                @Override
                public void onSuccess(LoginResult result) {
                    openId = result.openId;
                    // Appends rather than replaces, so msgView keeps a running log of every
                    // result.
                    msgView.setText(msgView.getText() + result.toString() + "\n");
                }

                @Override
                public void onFailure(LoginResult result) {
                    openId = result.openId;
                    // On failure the fixed codes 100 and 200 go to onActivityResult before the
                    // result is logged.
                    BrabevelSdk.getInstance().onActivityResult(DemoActivity.this,100,200);
                    msgView.setText(msgView.getText() + result.toString() + "\n");
                }

                @Override
                public void onCancel() {
                    //取消
                }
            });

        } else if (viewId == R.id.bt_loginout) {   //登出
            BrabevelSdk.getInstance().openUserCenter(this);
        } else if (viewId == R.id.bt_showFloat) {   //显示悬浮球
            BrabevelSdk.getInstance().onActivityResult(this,100,200);
        } else if (viewId == R.id.bt_hideFloat) {  //  隐藏悬浮球
            BrabevelSdk.getInstance().hideLoading(DemoActivity.this);
        } else if (viewId == R.id.bt_pay) {     //支付
            // Only the amount comes from the screen; user id and role id both take openId, and the
            // rest are fixed test values.
            PayOrder payOrder = new PayOrder();
            payOrder.setUserId(openId);
            payOrder.setProductId("test001");  //商品id
            payOrder.setQuantity("1");          //数量
            payOrder.setServerId("s001");       //服务器id
            payOrder.setRoleId(openId);             //角色id
            payOrder.setProductName("元宝");    //商品名称
            // Empty input defaults to "1", and "6" gives 6.0. Text that is not a number, such as a
            // lone ".", sends no order.
            String moneys = payMoneyInput.getText().toString();
            if(moneys.length() ==0){
                moneys = "1";
            }
            try {
                payOrder.setAmount(Double.parseDouble(moneys));       //价格
            } catch (NumberFormatException e) {
                // Returning here registers no callback and writes nothing to msgView, so a bad
                // amount leaves no trace on screen.
                return;
            }
            payOrder.setGameId("789453622");
            payOrder.setExtraData("自定义数据");
            // onOpen appends the success text and onClose the failure text, each as a new line in
            // the log.
            BrabevelSdk.getInstance().payWithCallback(DemoActivity.this, payOrder, new StateCallback() {
                @Override
                public void onOpen() {
                    msgView.setText(msgView.getText() + "支付成功\n");
                }

                @Override
                public void onClose() {
                    msgView.setText(msgView.getText() + "支付失败\n");
                }
            });
        } else if (viewId == R.id.bt_createRole) {    //　角色创建
            // One config object is sent twice: first as "rolecreate" to loginWithContext, then,
            // after setAction, as "rolelogin" to login, so creation is always sent before login.
            LoginConfig config = new LoginConfig();
            config.setAction("rolecreate");
            config.setOpenId(openId);          //openid
            config.setUserId("test001");
            config.setZoneId("1");
            config.setLevel(level);
            config.setServerId("s001");
            BrabevelSdk.getInstance().loginWithContext(this, config);
            config.setAction("rolelogin");
            BrabevelSdk.getInstance().login(this, config);
        } else if (viewId == R.id.bt_roleLogin) {     //角色登录
            LoginConfig config = new LoginConfig();
            config.setAction("rolelogin");
            config.setOpenId(openId);          //openid
            config.setUserId("test001");
            config.setZoneId("1");
            config.setLevel(level);
            config.setServerId("s001");
            BrabevelSdk.getInstance().login(this, config);
        } else if (viewId == R.id.bt_doEvent) { //激活事件方法接口
            // Sends the action "level1" through loginAgain with the same test ids as the role
            // buttons.
            LoginConfig config = new LoginConfig();
            config.setAction("level1");
            config.setOpenId(openId);
            config.setUserId("test001");
            config.setZoneId("1");
            config.setLevel(level);
            config.setServerId("s001");
            BrabevelSdk.getInstance().loginAgain(this, config);
        } else if (viewId == R.id.bt_exit) {  //退出
            BrabevelSdk.getInstance().init(this);
        } else if (viewId == R.id.bt_doLevelEvent) {  //等级提升事件
            LoginConfig config = new LoginConfig();
            config.setAction("levelup");
            config.setOpenId(openId);          //openid
            config.setUserId("test001");
            config.setZoneId("1");
            // Post-increment: the config gets the current level and the field then grows, so the
            // first press sends 1, the next 2, and so on.
            config.setLevel(level++);
            config.setServerId("s001");
            BrabevelSdk.getInstance().switchAccount(this, config);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The layout has to exist before initViews looks its views up.
        setContentView(getLayoutId());
        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause forwards onStop and hides the loading view, pairing with the onStart sent on
        // resume.
        BrabevelSdk.getInstance().onStop(this);
        BrabevelSdk.getInstance().hideLoading(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BrabevelSdk.getInstance().onStart(this);
        // The fixed codes 100 and 200 go to onActivityResult on every resume, not just the first.
        BrabevelSdk.getInstance().onActivityResult(this,100,200);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
