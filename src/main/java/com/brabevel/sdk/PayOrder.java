/*
 * Mutable order holder that the demo screens fill before a pay call. Each field is public and also
 * has a plain getter and setter, so both reach the same value. Quantity is text while amount is a
 * double. No field is checked or defaulted, so unset strings stay null and amount stays 0.0.
 */
package com.brabevel.sdk;

public class PayOrder {

    public String userId;

    public String productId;

    /**
     * Stored as text such as "1", not as a number.
     */
    public String quantity;

    public String serverId;

    /**
     * A double, so an entry like 0.01 is held as the nearest binary fraction, not an exact cent
     * value.
     */
    public double amount;

    public String extraData;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String gameId;

    public String roleId;

    public String productName;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * roleName and serverName are never set by the demo screens, so there they remain null.
     */
    public String roleName;

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String serverName;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

}
