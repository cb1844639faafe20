// Stand-in for NetEase UniSDK's base library (com.netease.ntunisdk.base), which no registry serves.
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryFriendListener {
    void onQueryFriendListFinished(List<AccountInfo> list);

    void onInviterListFinished(List<AccountInfo> list);

    void onInviteFriendListFinished(List<String> list);

    void onQueryMyAccountFinished(AccountInfo account);

    void onIsDarenUpdated(boolean success);

    void onQueryFriendListInGameFinished(List<AccountInfo> list);

    void onQueryAvailablesInviteesFinished(List<AccountInfo> list);

    void onApplyFriendFinished(boolean success);
}
