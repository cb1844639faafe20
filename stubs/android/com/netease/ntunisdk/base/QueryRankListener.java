// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> rankList);

    void onUpdateRankFinished(boolean success);

    void onUpdateAchievement(boolean success);
}
