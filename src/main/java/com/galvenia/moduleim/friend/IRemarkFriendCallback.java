/*
 * Reports success or failure of a remark-name request; no response data is passed.
 */
package com.galvenia.moduleim.friend;

public interface IRemarkFriendCallback {
    void onSuccess();
    void onFail();
}
