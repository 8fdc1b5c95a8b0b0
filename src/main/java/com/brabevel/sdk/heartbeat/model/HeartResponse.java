/*
 * Parses a heartbeat reply: StatusResponse reads the top-level status and message, and the "need
 * heartbeat" flag and interval are read from the nested object under "data".
 */
package com.brabevel.sdk.heartbeat.model;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class HeartResponse implements JsonPayload {
    /**
     * These defaults, false and 60 seconds, remain when the reply has no "data" object.
     */
    public boolean needOnlineHeart = false;
    public int heartInterval = 60;
    public StatusResponse result = new StatusResponse();

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (null != json)
            try {
                result.fromJson(json);
                // The cast throws if "data" holds a non-object value. The catch below then leaves
                // both defaults in place, while the status already parsed is kept.
                JSONObject returnData = (JSONObject) json.opt(getJsonKey());
                if (returnData != null) {
                    needOnlineHeart = returnData.optBoolean("need_online_heart");
                    // The current value is the fallback, so a missing interval key keeps 60.
                    heartInterval = returnData.optInt("online_heart_interval", heartInterval);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public String getJsonKey() {
        return "data";
    }

    public int getHeartInterval() {
        return heartInterval;
    }

    public StatusResponse getResult() {
        return result;
    }


    public boolean isNeedOnlineHeart() {
        return needOnlineHeart;
    }
}
