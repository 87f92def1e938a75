/*
 * Resolves the app's storage directories once per process and caches each path in a static string,
 * where an empty string means not yet resolved. There are two bases. getAppRootPath returns the
 * parent of the files directory, and the logs and downloadFiles folders sit under it.
 * getAppFilePath returns the files directory itself, and the IM, picture, music and video folders
 * sit under that. Both prefer external app storage when it is mounted and fall back to internal
 * storage. Most getters create their folder through FileUtils.createOrExistsDir before caching it,
 * while the music and video getters only build the path.
 */
package com.galvenia.librarycommon.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AppDirUtils {
    /**
     * Each cache stays empty until its getter first runs, then holds an absolute path for the rest
     * of the process, so later storage changes are not picked up.
     */
    private static String appRootDir ="";
    private static String appPathDir ="";
    private static String appLogPath ="";
    private static String appDownloadFilesPath="";
    private static String imTempFile="";
    private static String imTempDownloadFile="";
    private static String imTempEncryptFile="";
    private static String imThumburlPicfile="";
    private static String imPictureDir="";
    private static String imMusicDir="";
    private static String imVideoDir="";
    /**
     * The leading slash does not break the join, because java.io.File places the child under the
     * parent: root plus /logs gives root/logs.
     */
    private static final String DOWNLOAD_FILES_DIR="/downloadFiles";
    private static final String LOG_DIR="/logs";
    private static final String IM_TEMP_FILE_DIR="/TempFile";
    private static final String IM_TEMP_DOWNLOAD_DIR="/TempDownloadFile";
    private static final String IM_TEMP_ENCRYPT_FILE_DIR="/tempEncryptFile";
    private static final String IM_THUMBURL_PIC_DIR="/thumburlPic";
    private static final String IM_PICTURE_DIR="/Pictures";
    private static final String IM_MUSIC_DIR="/Music";
    private static final String IM_VIDEO_DIR="/Movies";
    /**
     * 获取根目录（files目录的上级目录）
     * @param context
     * @return
     */
    public static String getAppRootPath(Context context) {
    	// Only the first call does the lookup; every later call returns the cached string whatever
    	// context it is given.
    	if ( ! TextUtils.isEmpty(appRootDir)) {
            return appRootDir;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//有sdcard
        	File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null even when the state reports mounted, so internal
            // storage is used instead.
            if (dir == null) {//路径需要真实存在
                dir = context.getFilesDir();//内部存储/data/data/包名/files
            }
            // Example: an external files dir of /storage/emulated/0/Android/data/package/files
            // gives a root of /storage/emulated/0/Android/data/package, one level above files.
            appRootDir = dir.getParent();
        }else{//无sdcard
            File dir = context.getFilesDir();//内部存储/data/data/包名/files
            appRootDir = dir.getParent();
        }
    	return appRootDir;
    }
    /**
     * 获取文件存储根目录
     *
     * @param context 上下文
     * @return 内存卡存在，返回：内存卡下的应用文件夹；内存卡不存在，返回：内部存储/data/data/包名/files
     */
    public static String getAppFilePath(Context context) {
        if ( ! TextUtils.isEmpty(appPathDir)) {
            return appPathDir;
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//有sdcard
            dir = context.getExternalFilesDir(null);//SD存储/storage/emulated/0/Android/data/<application>/files
            if (dir == null) {//路径需要真实存在
                dir = context.getFilesDir();//内部存储/data/data/包名/files
            }
        } else {//无sdcard
            dir = context.getFilesDir();
        }
        // Unlike getAppRootPath, this keeps the files directory itself, so the IM folders live
        // inside files while logs and downloads live beside it.
        appPathDir = dir.getAbsolutePath();
        return appPathDir;
    }

    /**
     * 获取日志文件存储目录
     *
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getAppLogsPath(Context context) {
        if ( ! TextUtils.isEmpty(appLogPath)) {
            return appLogPath;
        }
        File fileDir = new File(getAppRootPath(context),LOG_DIR);
        // The folder is created before its path is cached, so later calls skip both the lookup and
        // the creation step.
        FileUtils.createOrExistsDir(fileDir);
        appLogPath = fileDir.getAbsolutePath();
        return appLogPath;
    }
    /**
     * 获取App下载文件存储目录
     *
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getAppDownloadFilesPath(Context context) {
        if ( ! TextUtils.isEmpty(appDownloadFilesPath)) {
            return appDownloadFilesPath;
        }
        File fileDir = new File(getAppRootPath(context),DOWNLOAD_FILES_DIR);
        FileUtils.createOrExistsDir(fileDir);
        appDownloadFilesPath = fileDir.getAbsolutePath();
        return appDownloadFilesPath;
    }
    /**
     * IM临时文件存储目录
     *
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getIMTempFilePath(Context context){
        if ( ! TextUtils.isEmpty(imTempFile)) {
            return imTempFile;
        }
        // Same pattern as the other IM getters: resolve the files path, append the subfolder,
        // create it, then cache its absolute path.
        File fileDir = new File(getAppFilePath(context),IM_TEMP_FILE_DIR);
        FileUtils.createOrExistsDir(fileDir);
        imTempFile=fileDir.getAbsolutePath();
        return imTempFile;
    }
    /**
     * IM临时预览下载存储文件目录
     *
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getIMTempDownloadFilePath(Context context){
        if ( ! TextUtils.isEmpty(imTempDownloadFile)) {
            return imTempDownloadFile;
        }
        File fileDir = new File(getAppFilePath(context),IM_TEMP_DOWNLOAD_DIR);
        FileUtils.createOrExistsDir(fileDir);
        imTempDownloadFile=fileDir.getAbsolutePath();
        return imTempDownloadFile;
    }

    /**
     * 获取IM临时文件夹,加解密文件缓存目录
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getImTempEncryptFileDir(Context context) {
        if ( ! TextUtils.isEmpty(imTempEncryptFile)) {
            return imTempEncryptFile;
        }
        File fileDir = new File(getAppFilePath(context),IM_TEMP_ENCRYPT_FILE_DIR);
        FileUtils.createOrExistsDir(fileDir);
        imTempEncryptFile=fileDir.getAbsolutePath();
        return imTempEncryptFile;
    }

    /**
     * 缩略图文件存储目录
     *
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getThumburlFilePath(Context context){
        if ( ! TextUtils.isEmpty(imThumburlPicfile)) {
            return imThumburlPicfile;
        }
        File fileDir = new File(getAppFilePath(context),IM_THUMBURL_PIC_DIR);
        FileUtils.createOrExistsDir(fileDir);
        imThumburlPicfile=fileDir.getAbsolutePath();
        return imThumburlPicfile;
    }

    /**
     * 图片存储目录
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getImPictureDir(Context context) {
        if ( ! TextUtils.isEmpty(imPictureDir)) {
            return imPictureDir;
        }
        File fileDir = new File(getAppFilePath(context),IM_PICTURE_DIR);
        FileUtils.createOrExistsDir(fileDir);
        imPictureDir=fileDir.getAbsolutePath();
        return imPictureDir;
    }

    /**
     * 音乐存储目录（不创建目录）
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getImMusicDir(Context context) {
        if ( ! TextUtils.isEmpty(imMusicDir)) {
            return imMusicDir;
        }
        // No createOrExistsDir here, so callers must create the Music folder before writing into
        // it.
        File fileDir = new File(getAppFilePath(context),IM_MUSIC_DIR);
        imMusicDir=fileDir.getAbsolutePath();
        return imMusicDir;
    }

    /**
     * 视频存储目录（不创建目录）
     * @param context 上下文
     * @return 文件存储路径
     */
    public static String getImVideoDir(Context context) {
        if ( ! TextUtils.isEmpty(imVideoDir)) {
            return imVideoDir;
        }
        // As with music, the Movies folder is only named, not created.
        File fileDir = new File(getAppFilePath(context),IM_VIDEO_DIR);
        imVideoDir=fileDir.getAbsolutePath();
        return imVideoDir;
    }
}
