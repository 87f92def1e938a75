package com.galvenia.librarynetwork.utils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.callback.IBaseUploadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Sends the app's log files to the log server when the server asks for them.
 */
public class AppLogUpload {

    /**
     * Zips the files of the app logs directory on a pool thread and uploads the zip through
     * networkService.uploadLog. The zip is deleted once the upload ends. Without log files, or if
     * zipping fails, the callback gets error -1 and nothing is sent.
     */
    public static void uploadZipFile(final IBaseUploadCallback callback) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File logDir = new File(AppDirUtils.getAppLogsPath(LibraryCommonManager.appContext));
                File zipFile = new File(logDir.getParentFile(), "logs_" + System.currentTimeMillis() + ".zip");
                if (!zipLogs(logDir, zipFile)) {
                    FileUtils.deleteFile(zipFile);
                    LibraryCommonManager.mainHandler.post(() -> callback.onUploadDataError(-1));
                    return;
                }
                LibraryNetworkManager.networkService.uploadLog(zipFile, new IBaseUploadCallback() {
                    @Override
                    public void onUploadDataSuccess() {
                        FileUtils.deleteFile(zipFile);
                        callback.onUploadDataSuccess();
                    }

                    @Override
                    public void onUploadDataError(int errorCode) {
                        FileUtils.deleteFile(zipFile);
                        callback.onUploadDataError(errorCode);
                    }
                });
            }
        });
    }

    private static boolean zipLogs(File logDir, File zipFile) {
        File[] files = logDir.listFiles();
        if (files == null) {
            return false;
        }
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                }
                zip.closeEntry();
                count++;
            }
        } catch (IOException e) {
            LogFinalUtils.logForException(e);
            return false;
        }
        return count > 0;
    }
}
