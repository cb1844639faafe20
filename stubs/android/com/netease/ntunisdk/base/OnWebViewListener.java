// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String action, String data);
}
