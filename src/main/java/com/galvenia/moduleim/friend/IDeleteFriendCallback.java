/*
 * Reports a deletion's outcome; success follows sending the notification message.
 */
package com.galvenia.moduleim.friend;

public interface IDeleteFriendCallback {
    void onDeleteSuccess();
    void onDeleteFail();
}
