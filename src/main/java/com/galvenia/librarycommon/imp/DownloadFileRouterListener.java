/*
 * Download callbacks: start, progress totals, a local file path on success, or failure.
 */
package com.galvenia.librarycommon.imp;

public interface DownloadFileRouterListener {
    void onSuccess(String localFilePath);
    void onFail();
    void onProgress(long totalLength, long progress);

    void onStart();
}
