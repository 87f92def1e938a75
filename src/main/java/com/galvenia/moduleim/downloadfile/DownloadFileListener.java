/*
 * Download callbacks keyed by the MMessage, which DownloadFileRunnable posts to the main thread:
 * onStart, onProgress, then onSuccess with the decrypted path or onFail.
 */
package com.galvenia.moduleim.downloadfile;

import com.galvenia.moduleim.bean.MMessage;

public interface DownloadFileListener {
    void onSuccess(MMessage mMessage,String filePath);

    void onFail(MMessage mMessage);

    void onProgress(MMessage mMessage,long progress,long max);

    void onStart(MMessage mMessage);
}
