// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);

    void orderConsumeDone(OrderInfo order);
}
