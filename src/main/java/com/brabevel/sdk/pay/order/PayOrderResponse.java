/*
 * Parses the server's reply to an order request. The status comes from the top-level object, and
 * the order id, pay URL, anti-addiction flag and its message come from the nested data object. It
 * only reads JSON, since toJson returns null.
 */
package com.brabevel.sdk.pay.order;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.json.StatusResponse;

import org.json.JSONObject;

public class PayOrderResponse implements JsonPayload {
    public String orderId;
    public String payUrl;
    public boolean orderHeart;
    public String orderHeartMsg;

    public StatusResponse responseStatus = new StatusResponse();

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A null object leaves every field untouched.
        if (jsonObject == null) return;

        try {
            responseStatus.fromJson(jsonObject);

            // 解析数据
            JSONObject dataObject = (JSONObject)jsonObject.opt(getJsonKey());

            if (dataObject != null) {
                // Missing string keys give empty strings, not null.
                orderId = dataObject.optString("orderid", "");
                payUrl = dataObject.optString("payurl", "");
                orderHeart = dataObject.getBoolean("order_heart");
                orderHeartMsg = dataObject.optString("order_heart_msg", "");
            }
            responseStatus.fromJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJsonKey() {
        return "data";
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public StatusResponse getResponseStatus() {
        return responseStatus;
    }

    public boolean isOrderHeart() {
        return orderHeart;
    }

    public String getOrderHeartMsg() {
        return orderHeartMsg;
    }
}
