/*
 * Sends requests through one lazily created OkHttp client and delivers every outcome on the main
 * thread through a ResponseCallback. enqueue and upload run the call asynchronously, then post
 * onResult, onSuccess or an error toast to the main-thread handler. Each of those is followed by
 * dismissLoading, which closes the loading dialog opened before sending. The callback also carries
 * per-request options set by RequestBuilder: whether to show loading and error toasts, whether to
 * parse the body as JSON, and whether the body is wrapped in an IsSuccess/Description/result
 * envelope. Upload responses follow a separate status/code/content envelope.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dialog.ProgressDialogFragment;
import app.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Created on the first getInstance call and shared by all the static helpers.
     */
    private static HttpClient instance;

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Connect, read and write each time out after 30 seconds; onFailure looks for that 30000 ms
     * figure in the error message to choose its timeout text.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private Gson gson = new Gson();
    /**
     * Handler on the main looper. Every callback method runs through it, so toasts and dialog
     * dismissal happen on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Calls onResult and then dismissLoading on the main thread, and skips a null callback. The
     * handler runs posts from one thread in order, so for one response onResult always runs before
     * the onSuccess or error toast posted after it.
     */
    private static void postResult(final ResponseCallback callback, final boolean success, final String message, final JSONObject data) {
        getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(success, message, data);
                    callback.dismissLoading();
                }
            }
        });
    }

    private static void postError(final ResponseCallback callback, final String message) {
        getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.showErrorToast(message);
                    callback.dismissLoading();
                }
            }
        });
    }

    private static void postData(final ResponseCallback callback, final Object data) {
        getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                    callback.dismissLoading();
                }
            }
        });
    }

    /**
     * Creates the shared client lazily under a class lock; the outer check avoids taking the lock
     * once the instance exists.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a plain GET for an already absolute URL and sends it through the common enqueue path.
     */
    public static void get(String absoluteUrl, ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(absoluteUrl)
                .build();
        enqueue(request, callback);
    }

    /**
     * Opens the loading dialog, if enabled, before queuing. Every later path that reaches the
     * callback ends with dismissLoading on the main thread.
     */
    private static void enqueue(Request request, final ResponseCallback callback) {
        if (callback != null) {
            callback.showLoading();
        }
        //交给任务调度器-Dispatcher
        getInstance().client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //请求失败的处理
                        String errorMsg = e.getMessage();
                        // Known message fragments for no address, a timeout and a failed
                        // connection are swapped for user-facing texts. Any other message,
                        // including null, goes to postError unchanged.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            if (errorMsg.contains("No address associated with hostname")) {
                                errorMsg = "网络异常,请检查网络!";
                            } else if (errorMsg.contains("after 30000ms")) {
                                errorMsg = "网络异常,连接超时！";
                            } else if (errorMsg.contains("Failed to connect")) {
                                errorMsg = "网络连接失败！";
                            }
                        }
                        postError(callback, errorMsg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        //请求成功的处理
                        if (callback == null) {
                            // With no callback nothing reads the body, so the response is closed
                            // here to release the connection.
                            response.close();
                            return;
                        }
                        // Only status 200 counts as a response to process. Any other code, such as
                        // 404, becomes an error toast with the code appended.
                        if (response.code() == 200) {
                            try {
                                // With parsing off the body is never read: onResult gets true and
                                // an empty JSONObject.
                                if (!callback.parseJson) {
                                    response.close();
                                    postResult(callback, true, "", new JSONObject());
                                    return;
                                }
                                // A body that is not a JSON object throws JSONException, which is
                                // caught below and reported through postError with its message.
                                JSONObject responseJson = new JSONObject(response.body().string());
                                // Wrapped responses carry IsSuccess and Description. onResult
                                // always sees them first, and then comes either onSuccess with the
                                // result field or an error toast with the description.
                                if (callback.wrapResult) {
                                    boolean success = responseJson.optBoolean("IsSuccess", false);
                                    String message = responseJson.optString("Description", "");
                                    postResult(callback, success, message, responseJson);
                                    if (success) {
                                        // A callback typed on JSONObject gets the result object as
                                        // is, or null if it is absent. Any other type is
                                        // deserialised by Gson from the result field's text.
                                        if (callback.responseType == JSONObject.class) {
                                            postData(callback, responseJson.optJSONObject("result"));
                                        } else {
                                            postData(callback, getInstance().gson.fromJson(responseJson.optString("result", ""), callback.responseType));
                                        }
                                    } else {
                                        postError(callback, message);
                                    }
                                } else {
                                    //如果返回不需要包装,直接返回结果
                                    postResult(callback, true, "", responseJson);
                                }
                            } catch (Exception e) {
                                // Any parse or conversion failure becomes an error toast carrying
                                // the exception message.
                                e.printStackTrace();
                                postError(callback, e.getMessage());
                            }
                        } else {
                            // The unread body is closed before reporting, so the connection is
                            // released.
                            response.close();
                            postError(callback, "访问服务器出错: " + response.code());
                        }
                    }
                });
    }

    /**
     * A String is sent as a JSON body. Anything else must already be a RequestBody, since it is
     * cast without a check.
     */
    public static void post(String absoluteUrl, Object params, ResponseCallback callback) {
        RequestBody body;
        if (params instanceof String) {
            body = RequestBody.create(JSON_MEDIA_TYPE, (String) params);
        } else {
            body = (RequestBody) params;
        }
        Request request = new Request.Builder()
                .url(absoluteUrl)
                .post(body)
                .build();
        enqueue(request, callback);
    }


    /**
     * Flattens form fields into a JSON object and adds the URL under "url". A body that is not a
     * form contributes only the URL.
     */
    private static String formToJson(Request request, String url) {
        JSONObject json = new JSONObject();
        try {
            if (request.body() instanceof FormBody) {
                FormBody form = (FormBody) request.body();
                for (int i = 0; i < form.size(); i++) {
                    json.put(form.name(i), form.value(i));
                }
            }
            json.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Unlike enqueue, this needs a non-null callback because it calls showLoading directly. It
     * reads a status/code/content envelope instead of IsSuccess/Description/result.
     */
    public static void upload(String absoluteUrl, RequestBody multipartBody, final ResponseCallback callback) {
        callback.showLoading();
        Request request = new Request.Builder()
                .url(absoluteUrl)
                .post(multipartBody)
                .build();
        getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败的处理
                postError(callback, "上传失败！");
            }

            @Override
            public void onResponse(Call call, Response response) {
                //请求成功的处理
                if (response.code() == 200) {
                    try {
                        final JSONObject responseJson = new JSONObject(response.body().string());
                        // status decides success, and the code field is passed to onResult as the
                        // message.
                        boolean success = responseJson.optBoolean("status", false);
                        String message = responseJson.optString("code", "");
                        postResult(callback, success, message, responseJson);
                        // A true status with an empty content field still counts as a failed
                        // upload. A false status produces only onResult, with no error toast.
                        if (success) {
                            String data = responseJson.optString("content", "");
                            if (TextUtils.isEmpty(data)) {
                                postError(callback, "上传失败！");
                            } else {
                                ToastUtils.showToast("上传成功！");
                                postData(callback, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        postError(callback, "上传失败！");
                    }
                } else {
                    response.close();
                    postError(callback, "上传失败！");
                }
            }
        });
    }

    /**
     * Holds per-request options plus the hooks HttpClient calls on the main thread. A subclass's
     * generic argument decides how a wrapped result is converted.
     */
    public static abstract class ResponseCallback<T> {
        /**
         * Resolved once in the constructor from the runtime class's generic superclass.
         */
        public Type responseType;
        /**
         * 失败时显示错误消息
         */
        private boolean showToast = true;
        private boolean showLoading = true;
        /**
         * When false, the body is not read and onResult gets an empty object on HTTP 200.
         */
        private boolean parseJson = true;
        private String loadingMessage;
        /**
         * Set by showLoading and dismissed by dismissLoading; each showLoading call replaces it
         * with a new dialog.
         */
        private ProgressDialogFragment loadingDialog;
        /**
         * 是否看包装返回内容
         */
        private boolean wrapResult = true;

        public ResponseCallback() {
            // getClass() returns the runtime subclass, so a named or anonymous subclass's type
            // argument is visible here.
            this.responseType = getResponseType(this.getClass());
        }

        /**
         * 获取响应类型
         *
         * @param clazz clazz
         * @return 类型
         */
        static Type getResponseType(Class<?> clazz) {
            // A class extending DefaultCallback<User> yields User. An anonymous new
            // DefaultCallback() { } has a raw superclass and yields String. A direct new
            // DefaultCallback<User>() yields the unresolved type variable T.
            Type superclass = clazz.getGenericSuperclass();
            if (superclass instanceof Class) {
                return String.class;
            }
            return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        }

        public void setShowToast(boolean showToast) {
            this.showToast = showToast;
        }

        public void setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
        }

        public void setParseJson(boolean parseJson) {
            this.parseJson = parseJson;
        }

        public void setLoadingMessage(String loadingMessage) {
            this.loadingMessage = loadingMessage;
        }

        /**
         * Does nothing if no dialog was created, for example when showLoading was turned off.
         */
        public void dismissLoading() {
            if (loadingDialog != null){
                loadingDialog.dismissSafely();
            }
        }

        public void setWrapResult(boolean wrapResult) {
            this.wrapResult = wrapResult;
        }

        /**
         * When loading is enabled, creates and shows a new dialog with the stored message. With a
         * null message, the layout's own text stays.
         */
        public void showLoading() {
            if (showLoading) {
                loadingDialog = new ProgressDialogFragment();
                loadingDialog.setMessage(loadingMessage);
                loadingDialog.show();
            }
        }

        /**
         * Error messages are shown only while showToast is true. setShowToast(false) silences
         * them, but dismissLoading still runs after this.
         */
        public void showErrorToast(String message) {
            if (showToast) {
                ToastUtils.showToast(message);
            }
        }

        /**
         * Receives the converted result: a JSONObject, a Gson-built object, or the content string
         * for uploads.
         */
        public void onSuccess(T data) {
        }

        /**
         * Runs before onSuccess for the same response. success is the envelope flag, or true when
         * parsing or wrapping is off.
         */
        public void onResult(boolean isSuccess, String message, JSONObject responseJson) {
        }
    }
}
