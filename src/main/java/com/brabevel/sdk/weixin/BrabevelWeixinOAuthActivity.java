package com.brabevel.sdk.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brabevel.sdk.util.Logger;
import com.brabevel.sdk.util.PrefsStore;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login. startAuth sends the auth request to WeChat; WeChat then opens the app's
 * wxapi.WXEntryActivity (a subclass of this one), which hands the intent to the WeChat SDK and
 * gives the code of a successful answer to the waiting callback.
 */
public class BrabevelWeixinOAuthActivity extends Activity implements IWXAPIEventHandler {

    public static final String SCOPE = "snsapi_userinfo";
    public static final String STATE = "brabevel_weixin_login";

    /**
     * The callback of the last startAuth, kept until WeChat answers; a new startAuth replaces it.
     */
    private static WeixinLoginCallback pendingCallback;

    private IWXAPI api;

    public interface WeixinLoginCallback {
        void onAuthCode(String code);
    }

    /**
     * Sends a SendAuth.Req with the WeChat app id that LoginManager.fetchWechatAppId saved.
     */
    public static void startAuth(Activity activity, WeixinLoginCallback callback) {
        pendingCallback = callback;
        IWXAPI api = createApi(activity);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = STATE;
        if (!api.sendReq(req)) {
            Logger.error("weixin auth request not sent");
        }
    }

    private static IWXAPI createApi(Context context) {
        String appId = PrefsStore.getString(context, PrefsStore.KEY_WEIXIN_APPID);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = createApi(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        boolean handled = false;
        try {
            handled = api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not a WeChat message: nothing will answer, so close at once.
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WeixinLoginCallback callback = pendingCallback;
            pendingCallback = null;
            // Only a successful answer carries a code; a cancel or denial just ends the wait.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && callback != null) {
                callback.onAuthCode(((SendAuth.Resp) resp).code);
            } else {
                Logger.error("weixin auth failed: " + resp.errCode + " " + resp.errStr);
            }
        }
        finish();
    }
}
