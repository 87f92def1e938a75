/*
 * Network callback for user searches that adds a separate outcome for when no user comes back.
 */
package com.galvenia.librarynetwork.service.callback;

public interface ISearchUsersCallback<T> extends IBaseNetworkCallback<T>{
    void onUserNull();
}
