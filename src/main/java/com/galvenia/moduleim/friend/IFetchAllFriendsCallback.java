/*
 * Receives the user list returned by a contacts upload, or a failure.
 */
package com.galvenia.moduleim.friend;

import com.galvenia.libraryeventbus.bean.MUser;

import java.util.List;

public interface IFetchAllFriendsCallback {
    void onSuccess(List<MUser> contacts);
    void onFail();
}
