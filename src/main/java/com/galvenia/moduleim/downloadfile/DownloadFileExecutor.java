/*
 * Hands a DownloadFileRunnable to the shared cached thread pool, so download and decryption start
 * off the calling thread.
 */
package com.galvenia.moduleim.downloadfile;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;

public class DownloadFileExecutor {

    public static void execute(DownloadFileRunnable downloadFileRunnable){
        CachedThreadPoolUtils.getInstance().execute(downloadFileRunnable);
    }
}
