/*
 * Callback for a voice recording's outcome: start, success with file path and length, error with
 * code, or cancel.
 */
package com.galvenia.moduleimui.view.message.chat.audio;

public interface RecordListener {

    /**
     * 开始录音
     */
    void onRecordStart();

    /**
     * 录音成功
     */
    void onRecordSuccess(String filePath, int timeLength);

    /**
     * 录音时出现错误
     */
    void onRecordError(int errorCode, String errorMsg);

    /**
     * 取消录音
     */
    void onRecordCancel();
}
