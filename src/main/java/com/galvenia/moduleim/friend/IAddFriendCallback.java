/*
 * Receives FriendManager's add results: a sent request, an accepted request, or failure.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.moduleim.bean.MFriendMessage;

public interface IAddFriendCallback {
    void onAddSuccess(MFriendMessage message);
    void onAgreeAddSuccess(MFriendMessage message);
    void onAddFail();
}
