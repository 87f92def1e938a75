/*
 * Runs an upload task on the shared cached thread pool instead of the caller's thread.
 */
package com.galvenia.moduleim.uploadfile;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;

public class UploadFileExecutor {

    public static void execute(UploadFileRunnable uploadFileRunnable) {
        CachedThreadPoolUtils.getInstance().execute(uploadFileRunnable);
    }
}
