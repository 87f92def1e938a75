/*
 * Generic request callback: a transport exception, a numeric error code, or a parsed result of
 * type T.
 */
package com.galvenia.librarynetwork.service.callback;

public interface IBaseNetworkCallback<T> {
    void onNetworkError(Exception e);

    void onResponseError(int errorCode);
    void onResonseSuccess(T t);
}
