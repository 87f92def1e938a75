/*
 * Makes thumbnails for chat images and videos, stores and encrypts them, and uploads or downloads
 * them in the background. A thumbnail is built from the source file, written as a JPEG, and
 * reported through ThumburlCallBack. Uploads and downloads are wrapped in runnables and run on the
 * shared cached thread pool, so their callbacks arrive on pool threads. File locations follow the
 * pattern thumbnail root / app / owner / file name.
 */
package com.galvenia.moduleim.uploadfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.AppDirUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleim.bean.UploadThumburlBean;
import com.galvenia.moduleim.downloadfile.DownloadThumburlFileRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumburlManager {
    private static volatile ThumburlManager instanse;
    private static final String TAG = ThumburlManager.class.getSimpleName();

    private ThumburlManager() {
    }


    /**
     * Creates the single instance lazily on first call and returns that same instance on every
     * later call.
     */
    public static synchronized ThumburlManager getInstanse() {
        if (instanse == null) {
            synchronized (ThumburlManager.class) {
                if (instanse == null) {
                    instanse = new ThumburlManager();
                }
            }
        }
        return instanse;
    }

    @NonNull
    public File getThumburlFile(Context context, String app, String thumburlFileName) {
        String thumburlDir = AppDirUtils.getThumburlFilePath(context) + File.separator + app + File.separator + "self" + File.separator + thumburlFileName;
        return new File(thumburlDir);
    }

    private static final String self = "self";

    @NonNull
    public File getThumburlCacheFile(Context context, String app, String appUserId, String thumburlFileName) {
        String thumburlDir = AppDirUtils.getThumburlFilePath(context) + File.separator + app + File.separator + appUserId + File.separator + thumburlFileName;
        return new File(thumburlDir);
    }


    /**
     * Makes a bitmap (a scaled thumbnail for IMG, the first frame for VIDEO) and writes it to
     * thumFile as a JPEG at the given quality, then reports the absolute path to onThumburlSucess.
     */
    public void thumburlFileConvert(File oriFile, File thumFile, int quality, ThumburlEnum thumburlEnum, ThumburlCallBack thumburlCallBack) {

        // 先缩略
        Bitmap bitmap = null;
        if (thumburlEnum == ThumburlEnum.IMG) {
            bitmap = SecurityFileUtil.getImageThumbnail(oriFile.getAbsolutePath());
        } else if (thumburlEnum == ThumburlEnum.VIDEO) {
            bitmap = SecurityFileUtil.getFileFirstFrame(oriFile.getAbsolutePath());
        }

        // When no bitmap is produced, for example from an unreadable source file, the method
        // returns without calling any callback.
        if (bitmap == null){
            return;
        }
        try {
            // Creates the parent folders and an empty file first so the output stream can open a
            // path inside folders that may not exist yet.
            if (!thumFile.exists()){
                thumFile.getParentFile().mkdirs();
                thumFile.createNewFile();
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(thumFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            thumburlCallBack.onThumburlSucess(thumFile.getAbsolutePath());
        } catch (IOException e) {
            thumburlCallBack.onThumburlFailed();
            e.printStackTrace();
        }
        // The bitmap is recycled only after the file is written and the callback has run, on both
        // the success and the IOException paths.
        bitmap.recycle();
    }

    /**
     * Encrypts the thumbnail file in place, using the same path as both input and output, after
     * making sure its folder exists.
     */
    public void thumburlEncrypt(File thumFile) {

        if (!thumFile.getParentFile().exists()){
            thumFile.getParentFile().mkdirs();
        }
        SecurityFileUtil.setFileEncrypt(thumFile.getAbsolutePath(),thumFile.getAbsolutePath());
    }

    /**
     * Runs the upload on the thread pool. On success it passes the returned URL to the callback,
     * then passes the URL and the bean's local thumbnail path to consumer. On failure it reports
     * onThumburlFailed, and consumer is not called.
     */
    public void uploadThumburlFile(UploadThumburlBean uploadThumburlBean,ThumburlCallBack thumburlCallBack,BiConsumer<String,String> consumer) {
        UploadThumburlFileRunnable uploadThumburlFileRunnable = new UploadThumburlFileRunnable(uploadThumburlBean);
        uploadThumburlFileRunnable.setUploadThumburlCall(new UploadThumburlFileRunnable.UploadThumburlCall() {
            @Override
            public void onSuccess(String url) {
                    thumburlCallBack.onUploadThumburlSucess(url);
                    consumer.accept(url, uploadThumburlBean.thumburlPath);
            }

            @Override
            public void onFailure() {
                thumburlCallBack.onThumburlFailed();
            }
        });
        CachedThreadPoolUtils.getInstance().execute(uploadThumburlFileRunnable);
    }

    /**
     * Two-argument callback used to hand results from the upload and download methods back to the
     * caller.
     */
    @FunctionalInterface
    public interface  BiConsumer<T,U>
    {
        /**
         * 接收两个参数的回调
         *
         * @param t T input1
         * @param u U input2
         */
        public abstract void accept(T t, U u);

    }

    public void downloadThumburlFile(String url,String filePath, BiConsumer<String,String> consumer) {
        downloadThumburlFile(null,url,filePath,consumer);
    }

    /**
     * Downloads url to filePath on the thread pool. On success consumer receives (null, null), so
     * it signals completion only. On failure only a log line is written and consumer is not
     * called.
     */
    public void downloadThumburlFile(String app,String url,String filePath, BiConsumer<String,String> consumer) {
        DownloadThumburlFileRunnable downloadThumburlFileRunnable = new DownloadThumburlFileRunnable( url,filePath, new DownloadThumburlFileRunnable.DownloadThumburlCall() {

            @Override
            public void onSuccess() {
                consumer.accept(null, null);
                Applog.systemOut(  "downloadThumburlFile onSuccess: "+ url );
                Applog.info(  "downloadThumburlFile onSuccess: "+ url );
            }

            @Override
            public void onFailure() {
                Applog.systemOut(  "downloadThumburlFile onFailure: "+ url );
                Applog.info(  "downloadThumburlFile onFailure: "+ url );
            }
        });

        CachedThreadPoolUtils.getInstance().execute(downloadThumburlFileRunnable);

    }

    public enum ThumburlEnum {
        IMG, VIDEO
    }

    public interface ThumburlCallBack {

        void onThumburlSucess(String filePath);

        void onThumburEncryptSucess(String thumBurntPath);


        void onThumburlFailed();

        void onUploadThumburlSucess(String url);
    }
}
