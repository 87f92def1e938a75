/*
 * Receives the result of a version check, a flag saying whether to update plus the version
 * details, or else the network exception.
 */
package com.galvenia.librarynetwork.service.callback;

import com.galvenia.librarynetwork.bean.CheckVersionBean;

public interface ICheckUpdateCallback {
    void onShouldUpdate(boolean shouldUpdate,CheckVersionBean updateInfo);

    void onNetworkError(Exception exception);
}
