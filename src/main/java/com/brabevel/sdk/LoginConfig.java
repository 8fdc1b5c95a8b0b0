/*
 * Data holder that callers fill before an SDK event report. Four different setters write the same
 * eventName field, so whichever one was called last decides the value. Role, server and level
 * fields have both getters and setters. The openId, userId, zoneId, accountId and channelId fields
 * have only setters here, so other code reads them through the public fields.
 */
package com.brabevel.sdk;

/**
 * Role and event data for the SDK's event reports. Every field may stay null or 0.
 * <p>
 * The event name is one value: callers set it as source, action, event or event type, and the
 * report sends it as "ename".
 */
public class LoginConfig {

    /**
     * Shared by setSource, setAction, setEvent and setEventType: setSource("login") followed by
     * setAction("pay") leaves "pay".
     */
    public String eventName;

    public String roleId;

    public String roleName;

    public String serverId;

    public String serverName;

    /**
     * A primitive, so an unset level is 0 and not null.
     */
    public int level;

    /**
     * Write-only through this class: no getter is declared, and readers use the field directly.
     */
    public String openId;

    public String userId;

    public String zoneId;

    public String accountId;

    public String channelId;

    public String getEventName() {
        return eventName;
    }

    /**
     * Each of these four setters overwrites any event name set earlier, whichever of them set it.
     */
    public void setSource(String source) {
        this.eventName = source;
    }

    public void setAction(String action) {
        this.eventName = action;
    }

    public void setEvent(String event) {
        this.eventName = event;
    }

    public void setEventType(String eventType) {
        this.eventName = eventType;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
