/*
 * Carries the role details the game hands to YYReleaseSDK for role, level, logout and exit calls,
 * which pass the object on to the platform. Every value, levels and times included, is a String.
 */
package com.dralato.release.model;

/**
 * The role the game reports; party name, balance, create time and level time keep their defaults
 * when not set.
 */
public class GameInfo {
    /**
     * Fields without an initializer stay null until their setter runs, and the platform receives
     * them as they are.
     */
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String zoneId;
    private String serverId;
    private String zoneName;
    private String vipLevel;
    private String rolePower;
    /**
     * These defaults are an empty party name and "0" for balance and both times, so a caller that
     * skips these setters still leaves a value rather than null.
     */
    private String partyName = "";
    private String balance = "0";
    private String createTime = "0";
    private String levelChangeTime = "0";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Server id, VIP level, power, party name, balance and level-change time have setters but no
     * getter in this class.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLevelChangeTime(String levelChangeTime) {
        this.levelChangeTime = levelChangeTime;
    }
}
