// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

public interface OnVerifyListener {
    void onSuccess(int code, String id);

    void onFailure(int code, String error);
}
