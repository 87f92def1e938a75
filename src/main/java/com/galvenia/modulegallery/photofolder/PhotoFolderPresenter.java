/*
 * Loads the list of photo and video folders off the main thread and keeps it in one list shared
 * with the view through getDatas(). updateDatas() submits loadDatas() to a cached thread pool;
 * loadDatas() shows loading, asks GalleryUtils for all folders, then replaces the list contents
 * and calls updateUi().
 */
package com.galvenia.modulegallery.photofolder;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.modulegallery.model.PhotoFolderInfo;
import com.galvenia.modulegallery.utils.GalleryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 相册列表presenter
 */
public class PhotoFolderPresenter extends BasePresenter {

    private IPhotoFolderView iPhotoFolderView;
    /**
     * The same instance is returned by getDatas() and refilled in place, so any holder of the
     * reference sees the new contents.
     */
    private ArrayList<PhotoFolderInfo> datas = new ArrayList<>();
    private boolean isShowEncrypted = false;//是否显示加密相册

    public PhotoFolderPresenter(IPhotoFolderView iPhotoFolderView) {
        this.iPhotoFolderView = iPhotoFolderView;
    }

    private void loadDatas() {
        iPhotoFolderView.showLoading();
        GalleryUtils.executeGetAllPhotoVideoFolder(LibraryCommonManager.appContext,false, (Consumer<List<PhotoFolderInfo>>) list -> {
            datas.clear();
            datas.addAll(list);
            iPhotoFolderView.updateUi();
        });
    }

    public ArrayList<PhotoFolderInfo> getDatas() {
        return datas;
    }

    public void setShowEncrypted(boolean showEncrypted) {
        isShowEncrypted = showEncrypted;
    }

    public void updateDatas() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadDatas();
            }
        });
    }
}
