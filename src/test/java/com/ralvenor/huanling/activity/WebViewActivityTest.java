package com.ralvenor.huanling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brabevel.fyxd.JobTest;
import com.brabevel.sdk.user.AccountActivity;
import com.ralvenor.huanling.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends JobTest {

    @Test
    public void launchReportsSdkInitAndOpensLogin() {
        assertEquals(MyApplication.class, app.getClass());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        waitFor(() -> !backend.events("sdkinit").isEmpty());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
