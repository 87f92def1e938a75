/*
 * Receives the outcome of an automatic login: the success data, a login conflict, a failure code
 * or a network error.
 */
package com.galvenia.librarynetwork.service.callback;

import com.galvenia.librarynetwork.bean.LoginAutoData;

public interface IAutoLoginCallback {
    void onSuccess(LoginAutoData loginAutoData);

    void onLoginConflict();

    void onFail(int result);

    void onNetError();
}
