/*
 * Reports a recording's lifecycle: start, then success with file path and time, cancellation, or
 * an error code and message.
 */
package com.galvenia.librarycommon.functionservice;

public interface RecordFunctionListener {
    void onRecordStart();

    void onRecordSuccess(String filePath, int time);

    void onRecordCancel();

    void onRecordError(int errorCode, String errorMsg);
}
