// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

public interface OnPushListener {
    void onCancelLocalPushFinished(boolean success);

    void onSendLocalNotificationFinished(int id);

    void onGetUserPushFinished(boolean success);

    void onSetUserPushFinished(boolean success);

    void onSendPushNotificationFinished(boolean success);
}
