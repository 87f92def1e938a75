/*
 * Base network callback that gives every failed request the same default handling, so subclasses
 * only need to supply the response-error and success handlers.
 */
package com.galvenia.librarynetwork.service.callback;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarynetwork.R;

public abstract class DefaultBaseNetworkCallback<T> implements IBaseNetworkCallback<T> {
    private static final String TAG = DefaultBaseNetworkCallback.class
            .getSimpleName();

    @Override
    public void onNetworkError(Exception e) {
        Applog.systemOut(TAG + " onNetworkError  Exception:"+ e.getMessage());
        Applog.info(TAG + " onNetworkError  Exception:"+ e.getMessage());
        ToastUtils.showLongToast(R.string.network_error);
    }
}
