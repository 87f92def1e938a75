/*
 * Callback reporting a recording's stages: start, finish with path, cancel, error, and volume and
 * elapsed-second updates.
 */
package com.galvenia.moduleimui.view.message.chat.audio;

public interface RecordStateListener {

    void onRecordStart();

    void onRecordStarting();

    void onRecordFinish(String path);

    void onRecordCancel();

    void onRecordVolumeChange(int v);

    void onRecordError();

    void onRecordTimeChange(int second);

    void onRecordTooShoot();
}
