/*
 * Signals login success or failure; neither method carries any data.
 */
package com.galvenia.moduleuser.service;

public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFail();
}
