/*
 * Provides a common base for activities. On creation it drops the window background, keeps the
 * screen on, inflates the subclass layout from getLayoutId, starts the SDK, may go full screen
 * into the display cutout, and then calls initViews. One web view sits in a static field shared by
 * all subclasses: onStart resumes it and onStop may pause it and save its cache, so these take
 * effect only once a subclass has assigned it. Helpers cover repeated-tap detection, hiding the
 * navigation bar and re-adjusting content height on network changes.
 */
package com.ralvenor.huanling.activity;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import app.common.base.network.NetworkMonitor;
import app.util.ContentHeightAdjuster;

import com.ralvenor.tzlibrary.View.MyBridgeWebView;
import com.brabevel.fyxd.R;
import com.brabevel.sdk.BrabevelSdk;

public abstract class BaseActivity extends AppCompatActivity {

    public static String pendingUrl = "";
    public static final int REQUEST_CODE = 99;
    /**
     * Static, so every subclass and instance sees the same view; it is null until a subclass
     * assigns it and again after it is released.
     */
    protected static MyBridgeWebView webView;
    protected boolean loggedIn = false;
    /**
     * Filled in by subclasses and 0 until then.
     */
    protected int notchHeight = 0;
    public int screenHeight = 0;

    /**
     * 快速点击判断
     *
     * @param view  控件
     * @param limit 单位毫秒
     * @return true为快速点击
     */
    protected boolean isFastClick(View view, long limit) {
        // A null view or a limit below 1 is never a fast click and leaves the stored time
        // unchanged.
        if (view == null || limit < 1) {
            return false;
        }
        // The tag holds the time of the previous call and is overwritten on every call, so the gap
        // is always measured between consecutive calls. For example, calls at 1000 ms and 1300 ms
        // with a limit of 500 give 300 < 500, which is true.
        Long oldTime = (Long) view.getTag(R.id.view_fast_multi_click);
        view.setTag(R.id.view_fast_multi_click, System.currentTimeMillis());
        // The first call on a view only records the time.
        if (oldTime == null) return false;
        return (System.currentTimeMillis() - oldTime) < limit;
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideNavigationBar() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            // This is the decor view's height at call time, which is 0 if it has not been laid out
            // yet; below KitKat the field is left unchanged.
            screenHeight = decorView.getHeight();
        }
    }

    protected void registerNetworkListener() {
        // Connecting and disconnecting both trigger the same content height adjustment.
        NetworkMonitor.getInstance(BaseActivity.this).addListener(new NetworkMonitor.Listener() {
            @Override
            public void onConnected() {
                ContentHeightAdjuster.getInstance(BaseActivity.this).adjustContentHeight();
            }

            @Override
            public void onDisconnected() {
                ContentHeightAdjuster.getInstance(BaseActivity.this).adjustContentHeight();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so the window draws no default background behind the
        // content.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        BrabevelSdk.getInstance().initSdk(this);
        //Android 9 取消刘海屏安全区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int notchScreen = Settings.Secure.getInt(getContentResolver(), "display_notch_status", 0);
            // Full screen with short-edge cutout layout is applied only when this secure setting
            // reads 0, which is also the default when the setting is absent.
            if (notchScreen == 0) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        // Runs after setContentView, so subclasses can look up their views here.
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The shared view is resumed before super.onStart runs.
        if (webView != null) {
            webView.resume();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The shared web view is paused and its cache entries saved on stop, unless the SDK's user
        // centre (HomeActivity) is showing.
        if (webView != null && !BrabevelSdk.getInstance().isInitialized()) {
            webView.pauseAndSaveCache();
        }
        super.onStop();
    }
}
