/*
 * Signals whether a password reset succeeded or failed, without any data.
 */
package com.galvenia.moduleuser.service;

public interface IResetPasswordCallback {

    void resetSuccess();

    void resetFail();
}
