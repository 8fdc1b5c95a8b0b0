/*
 * Base for the SDK's activities. onCreate hides the title bar and goes full screen according to
 * the two flags, then sets the subclass layout and calls initViews before initData. The show and
 * hide hooks are empty here, and subclasses supply the rest of ActivityCallback. Both flags are
 * read inside onCreate, so a subclass must set them before that point.
 */
package com.brabevel.sdk.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseActivity extends Activity implements ActivityCallback{

    public Context context;
    // 设置该标记，是否需要显示Title（默认是false ：不显示）
    public boolean showTitle = false;
    // 设置该标记，是否需要显示为全屏（默认是true：全屏幕显示）
    public boolean fullScreen = true;

    public abstract void initViews();

    public abstract void initData();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 不显示标题
        if (!showTitle)
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 是否全屏
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The window feature must be requested before setContentView. initViews runs after the
        // layout is set, so its views exist when they are looked up, and initData comes last.
        setContentView(getLayoutId());
        initViews();
        initData();

    }

    @Override
    public void onShowView() {

    }

    @Override
    public void onHideView() {

    }

}
