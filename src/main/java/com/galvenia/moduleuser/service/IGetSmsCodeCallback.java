/*
 * Tells the caller whether an SMS code request succeeded or failed, without any data.
 */
package com.galvenia.moduleuser.service;

public interface IGetSmsCodeCallback {
    void onGetSuccess();

    void onGetError();
}
