/*
 * Holds the top-level status code and message shared by server replies; 200 is the success code
 * that callers compare against.
 */
package com.brabevel.sdk.json;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse implements JsonPayload {

    public static final int STATUS_OK = 200;
    public int status;
    public String msg;

    public StatusResponse(){
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void fromJson(JSONObject json) {
        if (null != json)
            try {
                // getInt runs before getString. If "status" is missing, both fields keep their
                // defaults, 0 and null. If only "msg" is missing, the status is kept and msg stays
                // null.
                status = json.getInt("status");
                msg = json.getString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public String getJsonKey() {
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }
}
