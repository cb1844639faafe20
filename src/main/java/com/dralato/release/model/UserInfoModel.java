package com.dralato.release.model;

/**
 * The signed-in user: id and userName from the session check, sessionId the release server's token,
 * appId the YG_APPID and pid the platform id.
 */
public class UserInfoModel {
    public String id;
    public String userName;
    public String sessionId;
    public String appId;
    public String pid;
}
