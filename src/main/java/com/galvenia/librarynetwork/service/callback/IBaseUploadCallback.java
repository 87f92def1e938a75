/*
 * Reports how an upload ended: success, or failure with an integer error code.
 */
package com.galvenia.librarynetwork.service.callback;

public interface IBaseUploadCallback {
    void onUploadDataSuccess();

    void onUploadDataError(int errorCode);
}
