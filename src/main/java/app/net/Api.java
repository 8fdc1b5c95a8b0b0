/*
 * Defines the reporting and upload calls the app makes to its backend. Each call is built with
 * RequestBuilder against the shared base URL and handed to HttpClient for asynchronous delivery.
 * The button, error and extra-info reports turn off the loading dialog and JSON parsing, so their
 * callback only learns that an HTTP 200 came back. Device info is sent only when it differs from
 * the last value the server acknowledged, which is cached in PrefsStore. Game and channel ids come
 * from the application's configuration class.
 */
package app.net;

import android.text.TextUtils;

import app.util.DeviceUtils;
import app.util.PrefsStore;

import com.ralvenor.huanling.application.AppConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    /**
     * RequestBuilder prepends this to every relative path unless setPrefixBaseUrl(false) is
     * called.
     */
    public final static String BASE_URL = "http://sdk.example";
    /**
     * 上报设备信息
     *
     * @param imei      imei
     * @param androidId androidId
     * @param oaid      oaid
     * @param macId     macId
     * @param uuid      uuid
     * @param userAgent userAgent
     */
    public synchronized static void reportDeviceInfo(String imei, String androidId, String oaid, String macId, String uuid, String userAgent) {
        // The concatenated identifier string is both the change-detection key and the value cached
        // after a successful report, so a difference in any single field triggers a new send.
        String newData = "imei:" + imei + "   android_id:" + androidId + "    oaid:" + oaid + "   mac:" + macId + "   ext:" + uuid + "   ua:" + userAgent;
        String oldData = PrefsStore.getInstance().getString("DATA", "");
        // On first run the cache is empty, so the request goes out. After that it is sent only if
        // some identifier changed since the last acknowledged report.
        if (TextUtils.isEmpty(oldData) || !oldData.equals(newData)) {
            // setWrapResult(false) makes HttpClient pass the whole parsed body to onResult instead
            // of reading the IsSuccess envelope. The idfa and ip fields are sent empty.
            new RequestBuilder(new DefaultCallback() {
                @Override
                public void onResult(boolean isSuccess, String message, JSONObject responseJson) {
                    super.onResult(isSuccess, message, responseJson);
                    // Only a response whose data field is exactly "success" updates the cache, so
                    // a rejected report is sent again on the next call with the same values.
                    if (responseJson.optString("data").equals("success")) {
                        PrefsStore.getInstance().putString("DATA", newData);
                    }
                }

                @Override
                public void showErrorToast(String message) {
                    super.showErrorToast(message);
                }
            }).post("/v1/log/tt")
                    .addParam("imei", imei)
                    .addParam("idfa", "")
                    .addParam("android_id", androidId)
                    .addParam("oaid", oaid)
                    .addParam("mac", macId)
                    .addParam("ua", userAgent)
                    .addParam("uuid", uuid)
                    .addParam("os", 0)
                    .addParam("game_id", AppConfig.appId)
                    .addParam("channel_id", AppConfig.channelId)
                    .addParam("ip", "")
                    .setShowLoading(false)
                    .setParseJson(true)
                    .setWrapResult(false)
                    .send();
        }
    }

    /**
     * Posts a multipart form with a text part and the file under photoFile through
     * HttpClient.upload, showing a loading dialog with the given message. The callback must not be
     * null, because upload calls it unconditionally.
     */
    public static void uploadPhoto(String shareStatus, File file, DefaultCallback callback) {
        new RequestBuilder(callback)
                .postMultipart("/uploadPhoto")
                .addPart("phone", shareStatus)
                .addPart("photoFile", file)
                .setLoadingMessage("正在上传文件")
                .sendMultipart();
    }

    /**
     * 上报点击事件
     *
     * @param userId   userId
     * @param data     data
     * @param btnID    btnID
     * @param callback callback callback
     */
    public synchronized static void reportButtonClick(String userId, String data, int btnID, DefaultCallback callback) {
        // Sends the click as a form post stamped with the current time in milliseconds. user_id is
        // always 0, and the userId argument is sent as uuid. With parsing off, onResult receives
        // true and an empty object on any HTTP 200.
        new RequestBuilder(callback)
                .post("/v1/log/button/click")
                .addParam("app_id", AppConfig.appId)
                .addParam("uuid", userId)
                .addParam("user_id", 0)
                .addParam("channel_id", AppConfig.channelId)
                .addParam("button_id", btnID)
                .addParam("ext", data)
                .addParam("time", System.currentTimeMillis())
                .setShowLoading(false)
                .setParseJson(false)
                .send();
    }

    /**
     * 上报错误日志
     *
     * @param errMsg   errMsg
     * @param data     data
     * @param callback callback callback
     */
    public static void reportClientError(String errMsg, String data, DefaultCallback callback) {
        // Builds the data array from the data argument, if it is non-empty, followed by one entry
        // per space-separated token of the stored LOAD_ERROR string. For example, data "x" and a
        // stored "a b" give three entries: x, a, b. Each entry gets its own timestamp.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(data)) {
                jsonObject.put("errMsg", data);
                jsonObject.put("timestamp", System.currentTimeMillis());
                jsonObject.put("is_fp", 1);
                jsonObject.put("ver", "");
                jsonArray.put(jsonObject);
            }
            String loadError = PrefsStore.getInstance().getString("LOAD_ERROR", "");
            if (!TextUtils.isEmpty(loadError)) {
                // A stored "e1 e2" yields two entries; two spaces in a row would produce an entry
                // with an empty errMsg.
                String[] split = loadError.split(" ");
                for (int i = 0; i < split.length; i++) {
                    JSONObject loadObject = new JSONObject();
                    loadObject.put("errMsg", split[i]);
                    loadObject.put("timestamp", System.currentTimeMillis());
                    loadObject.put("is_fp", 1);
                    loadObject.put("ver", "");
                    jsonArray.put(loadObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The error message rides in phone_ver after a pipe: OS version "10" and errMsg "boom"
        // give "10|boom". The array goes into the form as its JSON text through String.valueOf.
        new RequestBuilder(callback)
                .post("/v1/log/err/client")
                .addParam("game_id", AppConfig.appId)
                .addParam("channel_id", AppConfig.channelId)
                .addParam("user_id", 0)
                .addParam("phone_model", DeviceUtils.getModel())
                .addParam("phone_ver", DeviceUtils.getOsVersion() + "|" + errMsg)
                .addParam("data", jsonArray)
                .setShowLoading(false)
                .setParseJson(false)
                .send();
    }

    public static void reportExtInfo(String imei, String data, String uuid, DefaultCallback callback) {
        // A null or empty imei is normalised to an empty string, so the form field is never the
        // text "null" that String.valueOf would produce.
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        new RequestBuilder(callback)
                .post("/v1/log/button/ext_info")
                .addParam("game_id", AppConfig.appId)
                .addParam("channel_id", AppConfig.channelId)
                .addParam("ext", data)
                .addParam("imei", imei)
                .addParam("client_only", uuid)
                .setShowLoading(false)
                .setParseJson(false)
                .send();
    }

    /**
     * 检查版本
     *
     * @param uuid          uuid
     * @param defaultCallback callback callback
     */
    public static void checkVersion(String uuid, DefaultCallback defaultCallback) {
        // setUrl makes this a GET with the channel and uuid already in the query string. Because
        // setUrl does not stop prefixing on its own, BASE_URL is added here and prefixing is
        // turned off. JSON parsing stays on and wrapping is off, so onResult receives the whole
        // parsed body.
        new RequestBuilder(defaultCallback)
                .setUrl(BASE_URL + "/v1/api/android/version?channel_id=" + AppConfig.channelId + "&uuid=" + uuid)
                .setPrefixBaseUrl(false)
                .setWrapResult(false)
                .setShowLoading(false)
                .send();
    }

}
