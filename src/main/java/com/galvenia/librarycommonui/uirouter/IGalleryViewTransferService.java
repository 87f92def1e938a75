/*
 * Declares navigations from an Activity for preview, selection and camera screens. The two preview
 * methods take a FileBean list, a position and a flag about where the images came from. The two
 * openChoiseMultiFiles overloads differ only by an optional Bundle. An implementation is stored in
 * UIRouterManager.galleryViewTransferService.
 */
package com.galvenia.librarycommonui.uirouter;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommon.bean.FileBean;

import java.util.ArrayList;

public interface IGalleryViewTransferService {

    void openPhotosPreviewView(Activity from, boolean imagesFromOutside, ArrayList<FileBean> imagePathList, int position);

    void openPhotosAlbumPreviewView(Activity from, boolean imagesFromOutside, ArrayList<FileBean> imagePathList, int position);

    void openEncryDecryPhoto(Activity from);

    void openChoiseMultiFiles(Activity from);

    void openChoiseMultiFiles(Activity from, Bundle bundle);

    void openChoiseUserIcon(Activity from);

    void openCamareForUserIcon(Activity from);

}
