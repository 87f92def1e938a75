/*
 * Implements the gallery's navigation entry points. Each method either hands the Activity to
 * PhotoUtils to open a picker or camera mode, or packs its arguments into a new Bundle and routes
 * to one of the path constants from IGalleryViewInternalTransferService through ARouterUtils.
 * Methods that take a requestCode use the ARouterUtils.transfer overload that accepts one, so the
 * caller can match the reply in its onActivityResult. The others use the overload without one. The
 * class keeps no mutable state, so its methods can be called in any order.
 */
package com.galvenia.modulegallery.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galvenia.librarycommon.bean.FileBean;
import com.galvenia.librarycommonui.uirouter.IGalleryViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;
import com.galvenia.modulegallery.usericonpreview.UserIconPreviewActivity;
import com.galvenia.modulegallery.utils.PhotoUtils;

import java.util.ArrayList;

public class GalleryViewTransferService implements IGalleryViewInternalTransferService, IGalleryViewTransferService {

    public final static int REQUEST_CODE = 100;

    public GalleryViewTransferService(){

    }

    // 单选模式
    @Override
    public void openChoiseUserIcon(Activity activity) {
        // Picker and camera modes are handed to PhotoUtils, and the activity is passed along so
        // PhotoUtils can launch from it.
        PhotoUtils.singleMode(activity);
    }
    @Override
    public void openCamareForUserIcon(Activity activity) {
        PhotoUtils.openCameraEdit(activity);
    }
    @Override
    public void openChoiseMultiFiles(Activity activity) {
        PhotoUtils.mutiMode(activity);
    }
    @Override
    public void openChoiseMultiFiles(Activity activity , Bundle bundle) {
        // The caller's bundle goes to PhotoUtils as given, so the caller chooses the keys it
        // carries.
        PhotoUtils.bundleMode(activity,bundle);
    }

    @Override
    public void openEncryDecryPhoto(Activity activity){
        PhotoUtils.encryDecryMode(activity);
    }

    @Override
    public void openPhotosPreviewView(Activity context, boolean showDestruct, ArrayList<FileBean> datas, int clickindex){
        Bundle bundle = new Bundle();
        // key_datas carries the whole list as a Serializable, and key_currentindex carries the
        // position the caller clicked.
        bundle.putSerializable("key_datas", datas);
        bundle.putInt("key_currentindex", clickindex);
        // The showDestruct flag is stored under key_add_watermark, the same key the album variant
        // uses for hasWaterMark.
        bundle.putBoolean("key_add_watermark", showDestruct);
        ARouterUtils.transfer(context, PHOTO_PREVIEW_PHOTOS_VIEW_PATH, bundle, false);
    }

    @Override
    public void openPhotosAlbumPreviewView(Activity context, boolean hasWaterMark, ArrayList<FileBean> datas, int clickindex){
        // This is the same bundle layout as openPhotosPreviewView, so both preview screens can
        // read one set of keys; only the destination path differs.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_datas", datas);
        bundle.putInt("key_currentindex", clickindex);
        bundle.putBoolean("key_add_watermark", hasWaterMark);
        ARouterUtils.transfer(context, PHOTO_PREVIEW_PHOTOS_ALBUM_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToClipView(int requestCode , Activity context, String imageFilePath,int input){
        Bundle bundle = new Bundle();
        // The clip screen gets the image path under data and the input code under action; passing
        // requestCode lets the caller receive the clip result.
        bundle.putString("data",imageFilePath);
        bundle.putInt("action",input);
        ARouterUtils.transfer(requestCode,context, PHOTO_CLIP_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToPreviewPhotoView(Activity context, String filePath, boolean encrypted){
        Bundle bundle = new Bundle();
        // Without a request code, this opens the single-photo preview with no reply expected.
        bundle.putString("key_data", filePath);
        bundle.putBoolean("key_encrypted", encrypted);
        ARouterUtils.transfer(context, PHOTO_PREVIEW_PHOTO_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToPreviewPhotoView(Activity activity, String filePath, boolean israw, boolean encrypted, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("key_data", filePath);
        // Adds israw under KEY_SELECTED, which is upper case unlike the other keys here, and
        // passes requestCode so the preview can send a result back.
        bundle.putBoolean("KEY_SELECTED", israw);
        bundle.putBoolean("key_encrypted", encrypted);
        ARouterUtils.transfer(requestCode,activity, PHOTO_PREVIEW_PHOTO_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToFolderView(int requestCode , Activity context, int music){
        Bundle bundle = new Bundle();
        // The int argument is sent under type; the Bundle overload below lets callers supply their
        // own keys instead.
        bundle.putInt("type",music);
        ARouterUtils.transfer(requestCode,context, PHOTO_FOLDER_VIEW_PATH, bundle, false);
    }
    @Override
    public void transferToFolderView(int requestCode , Activity context, Bundle bundle){
        // Passes the caller's bundle straight through, with no keys added here.
        ARouterUtils.transfer(requestCode,context, PHOTO_FOLDER_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToSelectView(int requestCode , Activity context, Bundle bundle){
        ARouterUtils.transfer(requestCode,context, PHOTO_SELECT_VIEW_PATH, bundle, false);
    }

    @Override
    public void transferToUserIconPreviewView(Activity context, String userid, String domain) {
        Bundle bundle = new Bundle();
        // All four user-icon overloads take their keys from UserIconPreviewActivity's constants,
        // which handleBundle reads back. A key that is left out reads as null there, or as false
        // for KEY_SHOWMORE.
        bundle.putString(UserIconPreviewActivity.KEY_USERID, userid);
        bundle.putString(UserIconPreviewActivity.KEY_DOMAIN, domain);
        ARouterUtils.transfer(context, PHOTO_USER_ICON_PREVIEW_PATH, bundle, false);
    }
    @Override
    public void transferToUserIconPreviewView(Activity context, String userid,String nickName, String domain) {
        Bundle bundle = new Bundle();
        bundle.putString(UserIconPreviewActivity.KEY_USERID, userid);
        bundle.putString(UserIconPreviewActivity.KEY_DOMAIN, domain);
        bundle.putString(UserIconPreviewActivity.KEY_NICKNAME, nickName);
        ARouterUtils.transfer(context, PHOTO_USER_ICON_PREVIEW_PATH, bundle, false);
    }
    @Override
    public void transferToUserIconPreviewView(int requestCode , Activity context, String userid, String domain) {
        Bundle bundle = new Bundle();
        bundle.putString(UserIconPreviewActivity.KEY_USERID, userid);
        bundle.putString(UserIconPreviewActivity.KEY_DOMAIN, domain);
        // This is the same as the two-argument form, but routed with requestCode so the value that
        // backClick sets as the result reaches the caller.
        ARouterUtils.transfer(requestCode,context, PHOTO_USER_ICON_PREVIEW_PATH, bundle, false);
    }
    @Override
    public void transferToUserIconPreviewView(int requestCode , Activity context, String userid, String domain , boolean showMore) {
        Bundle bundle = new Bundle();
        bundle.putString(UserIconPreviewActivity.KEY_USERID, userid);
        bundle.putString(UserIconPreviewActivity.KEY_DOMAIN, domain);
        // showMore decides whether the preview shows its extra-options button.
        bundle.putBoolean(UserIconPreviewActivity.KEY_SHOWMORE, showMore);
        ARouterUtils.transfer(requestCode,context, PHOTO_USER_ICON_PREVIEW_PATH, bundle, false);
    }

    @Override
    public void transferToUserQrCodePreview(Activity context, String qrStr, Bitmap icon){
        Bundle bundle = new Bundle();
        // The QR text goes under MINE_QRTEXT and the logo bitmap goes as a Parcelable under
        // MINE_QRLOGO.
        bundle.putString("MINE_QRTEXT", qrStr);
        bundle.putParcelable("MINE_QRLOGO",icon);
        ARouterUtils.transfer(context, PHOTO_USER_QRCODE_PREVIEW_PATH, bundle, false);
    }

}
