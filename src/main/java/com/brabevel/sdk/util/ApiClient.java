/*
 * Sends the SDK's server calls. Each request method turns a request model into JSON and, in most
 * methods, merges it over the device and app fields from AppInfoParams. It then signs the result
 * with buildSignedParams, posts the form body through the shared HttpClient and, except in
 * reportInit, parses the reply into a response model with JsonUtil.parseObject. The app secret and
 * the application context are static fields set by the constructor, so every caller shares them.
 * Each call blocks its thread until the server answers or the HTTP timeouts run out, and it yields
 * null when the post or the parse fails.
 */
package com.brabevel.sdk.util;

import android.content.Context;

import com.brabevel.sdk.json.AppInfoParams;
import com.brabevel.sdk.json.StatusResponse;
import com.brabevel.sdk.heartbeat.model.HeartRequest;
import com.brabevel.sdk.heartbeat.model.HeartResponse;
import com.brabevel.sdk.pay.order.PayOrderResponse;
import com.brabevel.sdk.pay.order.PayRequest;
import com.brabevel.sdk.user.request.AccountLoginRequest;
import com.brabevel.sdk.user.request.AccountResponse;
import com.brabevel.sdk.user.request.AppIdRequest;
import com.brabevel.sdk.user.request.PhoneCodeRequest;
import com.brabevel.sdk.user.request.PhoneCodeVerifyRequest;
import com.brabevel.sdk.user.request.PhoneRequest;
import com.brabevel.sdk.user.request.RealNameRequest;
import com.brabevel.sdk.user.request.RoleRequest;
import com.brabevel.sdk.user.request.SessionResponse;
import com.brabevel.sdk.user.request.TokenRequest;
import com.brabevel.sdk.user.request.UserInfoResponse;
import com.brabevel.sdk.user.request.WechatAppIdResponse;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient
{
    /**
     * Read from the manifest by DeviceUtils and used only after "&key=" in the string that is
     * hashed; it is never added to the map that becomes the request body.
     */
    public static String secret;
    public static ApiClient instance;
    /**
     * Static, so building a new ApiClient replaces the context for anyone still holding an older
     * instance.
     */
    public static Context context;
    /**
     * Each method appends a path without a leading slash, so the trailing slash here is needed to
     * form a valid URL.
     */
    public String baseUrl = "https://sdk.gameservice.example/";

    public ApiClient(Context context)
    {
        // Keeping the application context means this long-lived singleton does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.secret = DeviceUtils.getAppKeyFromManifest(this.context);
    }

    public static synchronized ApiClient getInstance(Context context)
    {
        // Builds a client on first use, or again when the static context has been cleared; once
        // one exists, the context passed in later is ignored.
        if(instance == null || ApiClient.context == null)
            instance = new ApiClient(context);

        return instance;
    }

    /**
     * Copies the request fields over a fresh AppInfoParams JSON, so a request key that also exists
     * there wins, and optString stores every value as a string. Returns null if building or
     * merging throws. buildSignedParams turns that null into an empty body, HttpClient.post
     * rejects the empty body, and the caller gets null.
     */
    private JSONObject appendCommonParams(JSONObject params)
    {
        try
        {
            JSONObject commonParams = (new AppInfoParams(context)).toJson();
            Iterator iterator = params.keys();
            while(iterator.hasNext())
            {
                String key = (String)iterator.next();
                commonParams.put(key, params.optString(key));
            }

            return commonParams;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // Adds "sign", the MD5 of the sorted parameters followed by the app secret
    public String buildSignedParams(JSONObject params)
    {
        // A null here comes from a failed appendCommonParams. The empty string makes the later
        // post return null without opening a connection.
        if(params == null)
            return "";
        else
        {
            Map<String, String> map = JsonUtil.toMap(params);
            // Example: {b:"2", a:"1"} with secret S gives "a=1&b=2&key=S", and its MD5 hex becomes
            // the sign. buildQuery also skips empty values, so the signed fields and the sent
            // fields match.
            String query = JsonUtil.buildSignedQuery(params, secret);
            String sign = DigestUtil.md5(query);
            map.put("sign", sign);
            // The field order in the body follows HashMap iteration, not the sorted order used for
            // the signature.
            return JsonUtil.buildQuery(map);
        }
    }

    public HeartResponse onlineHeart(HeartRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "v2/addict/online_heart";
        // The logged body holds the sign but not the secret, and Logger prints it only when
        // SdkConfig reports debug mode.
        Logger.debug("online_heart==" + content);
        // Runs on the calling thread and waits for HttpClient's shared lock, so concurrent API
        // calls run one after another.
        String response = HttpClient.getInstance(context).post(url, content);
        // A null reply, or a body that is not a JSON object, gives null instead of a response.
        return (HeartResponse)JsonUtil.parseObject(HeartResponse.class, response);
    }

    public PayOrderResponse getOrder(PayRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "v2/trade/order/";
        Logger.debug("doGetOrder==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (PayOrderResponse)JsonUtil.parseObject(PayOrderResponse.class, response);
    }

    public StatusResponse bindPhone(PhoneCodeRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "auth/phone/bind/";
        Logger.debug("doBindPhone==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (StatusResponse)JsonUtil.parseObject(StatusResponse.class, response);
    }

    public WechatAppIdResponse getGameConfig(AppIdRequest request)
    {
        // Signed without the common app fields, unlike most calls here: only the request JSON plus
        // sign is sent.
        JSONObject params = request.toJson();
        String content = buildSignedParams(params);
        String url = baseUrl + "config/game/";
        Logger.debug("doGetGameConfig==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (WechatAppIdResponse)JsonUtil.parseObject(WechatAppIdResponse.class, response);
    }

    public AccountResponse oneKeyLogin(AppInfoParams request)
    {
        // The AppInfoParams is itself the request, so it already carries the common fields and
        // appendCommonParams is not needed.
        JSONObject params = request.toJson();
        String content = buildSignedParams(params);
        String url = baseUrl + "quicklogin/";
        Logger.debug("doOneKeyGame==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (AccountResponse)JsonUtil.parseObject(AccountResponse.class, response);
    }

    public UserInfoResponse accountLogin(AccountLoginRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "auth/account/login/";
        Logger.debug("doLogin==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (UserInfoResponse)JsonUtil.parseObject(UserInfoResponse.class, response);
    }

    public UserInfoResponse register(AccountLoginRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        // The path text must match the server route exactly as written.
        String url = baseUrl + "auth/account/registe/";
        Logger.debug("doRegiste==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (UserInfoResponse)JsonUtil.parseObject(UserInfoResponse.class, response);
    }

    public UserInfoResponse tokenLogin(TokenRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "auth/token/";
        Logger.debug("doAutoLogin==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (UserInfoResponse)JsonUtil.parseObject(UserInfoResponse.class, response);
    }

    public UserInfoResponse phoneLogin(PhoneCodeVerifyRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "auth/phone/login/";
        Logger.debug("doLogin==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (UserInfoResponse)JsonUtil.parseObject(UserInfoResponse.class, response);
    }

    public UserInfoResponse realNameVerify(RealNameRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "v2/auth/idnumber/verify/";
        Logger.debug("doRealName==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (UserInfoResponse)JsonUtil.parseObject(UserInfoResponse.class, response);
    }

    public StatusResponse sendSmsCode(PhoneRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "auth/phone/sms/";
        Logger.debug("doLogin==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (StatusResponse)JsonUtil.parseObject(StatusResponse.class, response);
    }

    /**
     * The reply, or null on failure, is discarded, so a failed report gives the caller no signal.
     */
    public void reportInit(RoleRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "report/";
        Logger.debug("doReportInit==" + content);
        HttpClient.getInstance(context).post(url, content);
    }

    public SessionResponse roleLogin(RoleRequest request)
    {
        JSONObject params = appendCommonParams(request.toJson());
        String content = buildSignedParams(params);
        String url = baseUrl + "role/login/";
        Logger.debug("doRoleLogin==" + content);
        String response = HttpClient.getInstance(context).post(url, content);
        return (SessionResponse)JsonUtil.parseObject(SessionResponse.class, response);
    }
}
