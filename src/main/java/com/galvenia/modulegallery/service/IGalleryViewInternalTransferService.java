/*
 * Declares the gallery's internal route paths and the navigation methods that
 * GalleryViewTransferService implements for them. The user icon path must stay equal to the @Route
 * value on UserIconPreviewActivity so both name the same screen.
 */
package com.galvenia.modulegallery.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

public interface IGalleryViewInternalTransferService{

    String PHOTO_PREVIEW_PHOTO_VIEW_PATH = "/gallery/preview/photo";
    String PHOTO_PREVIEW_PHOTOS_VIEW_PATH = "/gallery/preview/photos";
    /**
     * These three paths end with a slash, unlike the others, so any route registered for them must
     * use the same string.
     */
    String PHOTO_FOLDER_VIEW_PATH = "/gallery/folder/";
    String PHOTO_SELECT_VIEW_PATH = "/gallery/select/";
    String PHOTO_CLIP_VIEW_PATH = "/gallery/clip/";
    String PHOTO_USER_ICON_PREVIEW_PATH = "/gallery/usericon/preview";
    String PHOTO_USER_QRCODE_PREVIEW_PATH = "/gallery/qrcode/preview";
    String PHOTO_PREVIEW_PHOTOS_ALBUM_VIEW_PATH = "/gallery/preview/photosAlbum";

    void transferToPreviewPhotoView(Activity context, String filePath, boolean encrypted);
    /**
     * The five-argument variant adds the raw flag and a request code, so the caller can get a
     * result.
     */
    void transferToPreviewPhotoView(Activity context, String filePath, boolean israw, boolean encrypted , int requestCode) ;

    void transferToFolderView(int requestCode,Activity activity,Bundle bundle);

    /**
     *
     * 跳转到裁剪页面
     * @param context
     * @param imageFilePath
     * @param input
     */
    void transferToClipView(int requestCode, Activity context, String imageFilePath, int input);


    /**
     * The music value is sent to the folder screen as its type extra.
     */
    void transferToFolderView(int requestCode , Activity context,int music);
    void transferToSelectView(int requestCode , Activity context,Bundle bundle);
    /**
     * 跳转用户头像预览界面
     * @param context
     * @param userId
     * @param domain
     */
    void transferToUserIconPreviewView(Activity context, String userId, String domain);
    void transferToUserIconPreviewView(Activity context, String userId,String nickName, String domain);
    void transferToUserIconPreviewView(int requestCode,Activity context, String userId, String domain);
    /**
     * The showMore variant is the only overload that sets the preview's options button flag.
     */
    void transferToUserIconPreviewView(int requestCode,Activity context, String userId, String domain,boolean showMore);

    void transferToUserQrCodePreview(Activity context,String qrStr,Bitmap icon);
}
