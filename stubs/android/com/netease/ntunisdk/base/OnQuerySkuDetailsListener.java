// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import java.util.List;

public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> list);
}
