/*
 * Network callback for user-info requests that adds outcomes for a null user, a hidden user and
 * missing permission.
 */
package com.galvenia.librarynetwork.service.callback;

public interface IBaseGetUserInfoCallback<T> extends IBaseNetworkCallback<T>{
    void onGetDataUserNull();

    void onGetDataUserHidden();

    void onGetDataNoPermission();
}
