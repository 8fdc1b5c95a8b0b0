/*
 * Collects the URL, body and callback options for one request, then hands them to HttpClient. Call
 * order matters: post or postMultipart must come before addParam or addPart, because they create
 * the containers the add methods write to, while setUrl instead makes a GET with no body. The
 * option setters write straight into the callback and do nothing if it is null. send uses the form
 * or JSON body and sendMultipart the multipart one; both prefix BASE_URL unless prefixing is
 * turned off.
 */
package app.net;

import com.ralvenor.huanling.application.MyApplication;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求构建器
 */
public class RequestBuilder {
    private String url;
    private FormBody.Builder formBuilder;
    private MultipartBody.Builder multipartBuilder;
    /**
     * Receives all option setters. It may be null, in which case options are dropped and enqueue
     * skips every callback.
     */
    private HttpClient.ResponseCallback callback;
    /**
     * Set by whichever of setUrl or post ran last. postMultipart leaves it unchanged because
     * sendMultipart ignores it.
     */
    private boolean isPost;
    /**
     * Selects a JSON body instead of form encoding. post, addParam and send all branch on it, so
     * it must hold the same value across those calls.
     */
    private boolean useJsonBody = false;
    /**
     * When true, send and sendMultipart prepend Api.BASE_URL to url.
     */
    private boolean prefixBaseUrl = true;

    public RequestBuilder(HttpClient.ResponseCallback callback) {
        this.callback = callback;
    }

    /**
     * 忽略参数,直接请求url
     * @param absoluteUrl 默认是相对路径
     * @return RequestBuilder
     */
    public RequestBuilder setUrl(String absoluteUrl) {
        // The URL is used as given only if prefixing is also turned off; otherwise BASE_URL is
        // still prepended.
        url = absoluteUrl;
        isPost = false;
        return this;
    }

    /**
     * post 传参
     * @param relativeUrl relativeUrl
     * @return RequestBuilder
     */
    public RequestBuilder post(String relativeUrl) {
        // Starts a fresh body on every call, so parameters added before a second post call are
        // dropped.
        url = relativeUrl;
        isPost = true;
        if (useJsonBody) {
            jsonBody = new JSONObject();
        } else {
            formBuilder = new FormBody.Builder();
        }
        return this;
    }

    /**
     * set loading message
     * @param message message
     * @return RequestBuilder
     */
    public RequestBuilder setLoadingMessage(String message) {
        // Only the callback stores the message; showLoading reads it when the request is sent.
        if (callback != null) {
            callback.setLoadingMessage(message);
        }
        return this;
    }

    /**
     * multipart/form-data 传参
     * @param relativeUrl relativeUrl
     * @return RequestBuilder
     */
    public RequestBuilder postMultipart(String relativeUrl) {
        // Uses the multipart/form-data type. It must be sent with sendMultipart, because send
        // would issue a GET and ignore these parts.
        url = relativeUrl;
        multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        return this;
    }

    /**
     * wrap result  default = true
     * @param wrapResult 是否包装返回
     * @return RequestBuilder
     */
    public RequestBuilder setWrapResult(boolean wrapResult) {
        if (callback != null) {
            callback.setWrapResult(wrapResult);
        }
        return this;
    }

    /**
     * show Loading default = true
     * @param show 是否显示loading
     * @return RequestBuilder
     */
    public RequestBuilder setShowLoading(boolean show) {
        if (callback != null) {
            callback.setShowLoading(show);
        }
        return this;
    }

    /**
     * parse json default = true
     * @param parseJson 是否解析json响应,设置为false之后会直接调用onResult
     * @return RequestBuilder
     */
    public RequestBuilder setParseJson(boolean parseJson) {
        if (callback != null) {
            callback.setParseJson(parseJson);
        }
        return this;
    }

    /**
     * show error message default = true
     * @param show 是否显示错误消息
     * @return RequestBuilder
     */
    public RequestBuilder setShowToast(boolean show) {
        if (callback != null) {
            callback.setShowToast(show);
        }
        return this;
    }

    /**
     * 添加表单字段
     *
     * @param key key
     * @param value value
     * @return this
     */
    public RequestBuilder addParam(String key, Object value) {
        // Must follow post(), which creates the container. Form values are stringified with
        // String.valueOf: 5 becomes "5", null becomes "null", and a JSONArray becomes its JSON
        // text. A JSON body keeps the value's type.
        if (useJsonBody) {
            try {
                jsonBody.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            formBuilder.add(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * 添加multipart/form-data 字段
     *
     * @param key key
     * @param value 如果是File 作为文件提交
     * @return this
     */
    public RequestBuilder addPart(String key, Object value) {
        // Non-file values are sent through toString, so a null value throws. A File becomes a file
        // part named after the file, with no content type.
        if (!(value instanceof File)) {
            multipartBuilder.addFormDataPart(key, value.toString());
        } else {
            File f = (File) value;
            multipartBuilder.addFormDataPart(key, f.getName(), RequestBody.create(null, f));
        }
        return this;
    }

    /**
     * set loading message
     * @param resId resId
     * @return RequestBuilder
     */
    public RequestBuilder setLoadingMessage(int resId) {
        // Resolves the string through the application context and delegates to the String
        // overload.
        setLoadingMessage(MyApplication.getAppContext().getResources().getString(resId));
        return this;
    }

    public RequestBuilder setPrefixBaseUrl(boolean prefixBaseUrl) {
        this.prefixBaseUrl = prefixBaseUrl;
        return this;
    }

    /**
     * 发送请求
     */
    public void send() {
        // With prefixing on, "/v1/log/tt" becomes BASE_URL + "/v1/log/tt".
        String absoluteUrl = prefixBaseUrl ? (Api.BASE_URL + url) : url;
        if (isPost) {
            if (useJsonBody) {
                HttpClient.post(absoluteUrl, jsonBody.toString(), callback);
            } else {
                HttpClient.post(absoluteUrl, formBuilder.build(), callback);
            }
        } else {
            HttpClient.get(absoluteUrl,callback);
        }
    }

    /**
     * 发送multipart请求
     */
    public void sendMultipart() {
        // Needs a prior postMultipart. The callback goes to upload, which requires it to be
        // non-null.
        String absoluteUrl = prefixBaseUrl ? (Api.BASE_URL + url) : url;
        HttpClient.upload(absoluteUrl, multipartBuilder.build(), callback);
    }

    /**
     * Created by post only when useJsonBody is true, and addParam writes into it in that case.
     */
    JSONObject jsonBody;

    /**
     * Copies each form field into a JSON object by name; a later duplicate name overwrites the
     * earlier value.
     */
    private String formToJson(FormBody form) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < form.size(); i++) {
                json.put(form.name(i),form.value(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
