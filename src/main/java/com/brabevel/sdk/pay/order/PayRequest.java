/*
 * Holds one order's role, server, product, amount, game order id and extension, plus the saved
 * token, and turns them into the JSON body of the order request. It only serializes: fromJson does
 * nothing and getJsonKey returns null. PayActivity fills an instance through the setters and sends
 * it when it requests an order.
 */
package com.brabevel.sdk.pay.order;

import android.content.Context;

import com.brabevel.sdk.json.JsonPayload;
import com.brabevel.sdk.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest implements JsonPayload {
    public String roleId; // 角色id
    public String roleName; // 角色名字
    public String serverId; // 区服id
    public String serverName; // 区服名字

    public String productId; // 商品id
    public String productName; // 商品名字
    /**
     * Kept as a double, so amounts with a fraction pass through unchanged to the request body.
     */
    public double amount;

    // 游戏订单号
    public String gameOrderId;
    // 扩展参数
    public String extension;
    /**
     * Filled at construction; setToken can replace it before the request is sent.
     */
    public String token;

    /**
     * The token is read once, here, from the value PrefsStore holds under brabevel_sdk_token, so
     * later changes to that stored value don't reach an existing request.
     */
    public PayRequest(Context context) {
        this.token = PrefsStore.getString(context, "brabevel_sdk_token");
    }

    @Override
    public JSONObject toJson() {
        // On a JSONException the partly built object is dropped and null is returned, so callers
        // get either every field or nothing.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            // A null field is left out of the object, because put with a null value removes the
            // key.
            jsonObject.put("role_id", roleId);
            jsonObject.put("role_name", roleName);
            jsonObject.put("server_id", serverId);
            jsonObject.put("role_name", roleName);
            jsonObject.put("server_name", serverName);
            jsonObject.put("product_id", productId);
            jsonObject.put("product_name", productName);
            // Amount goes in as a JSON number, not as text.
            jsonObject.put("amount", amount);
            jsonObject.put("game_order_id", gameOrderId);
            jsonObject.put("extension", extension);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {

    }

    @Override
    public String getJsonKey() {
        return null;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
