/*
 * Signals whether a user info update, such as a new icon or nickname, succeeded or failed.
 */
package com.galvenia.moduleuser.service;

public interface IUpdateUserInfoCallback {
    void updateSuccess();

    void updateFail();
}
