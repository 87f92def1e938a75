/*
 * Static entry points that open the gallery's folder view or clip view through the manager's
 * transfer service, together with the keys, type values and action values used to pass options and
 * results. Every launch uses the same request code, 1000. The folder methods differ only in the
 * type value or Bundle they pass, and the camera methods differ only in the action value.
 * getTempFilePath gives a photo folder under the external cache directory and creates it when it
 * is missing.
 */
package com.galvenia.modulegallery.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galvenia.modulegallery.ModuleGalleryManager;
import com.galvenia.modulegallery.model.PhotoFolderInfo;

import java.io.File;

public class PhotoUtils {
    /**
     * A static field, so its value is shared by every caller and lasts only while the class stays
     * loaded.
     */
    public static PhotoFolderInfo selectedPhototFolderInfo;// 临时存放上次选择的图片文件夹

    public static final int MAX_SELECTED = 9;// 图片最大可选择数量

    /**
     * Every launch in this class uses this one code, so the code alone cannot tell the calling
     * activity which mode produced a result.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * The camera methods below pass 1 and 2 as the last argument of transferToClipView; this class
     * never passes 0.
     */
    public static final int ACTION_EDIT_PHOTO = 0;
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_TAKE_PHOTO_EDIT = 2;
    public static final String KEY_ACTION = "action";
    public static final String KEY_TYPE= "type";
    public static final String KEY_RESULT = "result";
    public static final String KEY_RESULT1 = "result1";
    public static final String KEY_RESULT2 = "result2";
    public static final String KEY_INCLUDE_VIDEO = "include_video";

    /**
     * Passed as the type argument of transferToFolderView; only 1, 2 and 3 are used in this class.
     */
    public static final int TYPE_SLECTE_SINGLE = 1;
    public static final int TYPE_SELECT_MUTI = 2;
    public static final int TYPE_ENCYR_DECRY = 3;
    public static final int TYPE_ENCYR_ONLY = 4;
    public static final int TYPE_DECRY_ONLY = 5;



    public static void singleMode(Activity activity) {
        ModuleGalleryManager.galleryViewTransferService.transferToFolderView(REQUEST_CODE, activity, TYPE_SLECTE_SINGLE);
    }

    public static void mutiMode(Activity activity) {
        ModuleGalleryManager.galleryViewTransferService.transferToFolderView(REQUEST_CODE, activity, TYPE_SELECT_MUTI);
    }

    /**
     * Lets the caller pass its own Bundle of options in place of a single type value.
     */
    public static void bundleMode(Activity activity, Bundle b){
        ModuleGalleryManager.galleryViewTransferService.transferToFolderView(REQUEST_CODE, activity, b);
    }

    public static void encryDecryMode(Activity activity){
        ModuleGalleryManager.galleryViewTransferService.transferToFolderView(REQUEST_CODE, activity, TYPE_ENCYR_DECRY);
    }

    public static void openCameraEdit(Activity activity) {
        ModuleGalleryManager.galleryViewTransferService.transferToClipView(REQUEST_CODE, activity, null, ACTION_TAKE_PHOTO_EDIT);
    }

    public static void openCamera(Activity activity) {
        ModuleGalleryManager.galleryViewTransferService.transferToClipView(REQUEST_CODE, activity, null, ACTION_TAKE_PHOTO);
    }
    /**
     * The returned path ends with a slash, so a file name can be appended directly; mkdirs runs
     * only when the folder does not exist yet.
     */
    public static String getTempFilePath(Context context) {
        String cacheFilePath = context.getExternalCacheDir() + "/photo/";
        File file = new File(cacheFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cacheFilePath;
    }
}
