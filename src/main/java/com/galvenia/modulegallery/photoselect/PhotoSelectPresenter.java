/*
 * Encrypts or decrypts the photos the user has selected in the grid list and reports back to the
 * view. Each pass clones the shared list and walks the copy on a pool thread. For every selected
 * file whose state needs changing it runs the engine, names the output with or without the .SM9
 * marker, deletes the source file and updates the PhotoInfo in place. Removal from the shared list
 * and the album updates are posted to the main handler. After the loop the selection count is
 * reset to zero, the view is told the batch is done and a folder-info event is posted; setDatas
 * must be called before either pass runs.
 */
package com.galvenia.modulegallery.photoselect;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulegallery.R;
import com.galvenia.modulegallery.event.UpdatePhotoFolderInfoEvent;
import com.galvenia.modulegallery.model.PhotoInfo;
import com.galvenia.modulegallery.utils.GalleryUtils;

import java.util.ArrayList;

public class PhotoSelectPresenter extends BasePresenter {
    private static final String TAG = "PhotoSelectPresenter";
    /**
     * Receives the selection count and the end-of-batch callback; both are called from the pool
     * thread in the passes below.
     */
    private IPhotoSelectView iPhotoSelectView;
    /**
     * Read once at construction from the security engine's user config, so a later reassignment of
     * that config value is not seen by this presenter.
     */
    private String phone;
    private ArrayList<PhotoInfo> datas;

    public PhotoSelectPresenter(IPhotoSelectView selectView) {
        iPhotoSelectView = selectView;
        phone = LibrarySecurityEngineManager.userConfig.phone;
    }

    /**
     * Stored by reference, not copied; encryPhotos and decryPhotos remove each successfully
     * processed entry from this same list, on the main thread.
     */
    public void setDatas(ArrayList<PhotoInfo> datas) {
        this.datas = datas;
    }

    /**
     * Encrypts every selected photo that is not yet encrypted; a selected photo that is already
     * encrypted is only deselected.
     */
    public void encryPhotos() {
        // The loop walks this shallow copy because the posted removals change datas while the loop
        // may still be running; the PhotoInfo objects themselves are shared, so the setter calls
        // below are seen through datas too.
        final ArrayList<PhotoInfo> photoInfoList = (ArrayList<PhotoInfo>) datas.clone();
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (PhotoInfo info : photoInfoList) {
                    if (info.isSelected()) {
                        Applog.systemOut(TAG + " encryPhotos oPath:" + info.getPhotoPath() + " isEncry:" + info.isEncry());
                        Applog.info(TAG + " encryPhotos oPath:" + info.getPhotoPath() + " isEncry:" + info.isEncry());
                        if (!info.isEncry()) {
                            String oPath = info.getPhotoPath();
                            String outputFileName;
                            // The marker goes before the last dot of the path: /x/img.jpg becomes
                            // /x/img.SM9.jpg, and /x/img with no dot becomes /x/img.SM9.
                            int lastPointPosition = oPath.lastIndexOf(".");
                            if (lastPointPosition != -1) {
                                String pointStr = oPath.substring(lastPointPosition, oPath.length());
                                String nameStr = oPath.substring(0, lastPointPosition);
                                outputFileName = nameStr + ".SM9" + pointStr;
                            } else {
                                outputFileName = oPath + ".SM9";
                            }
                            try {
                                Applog.systemOut(TAG + " encryPhotos oPath" + oPath);
                                Applog.info(TAG + " encryPhotos oPath" + oPath);

                                EngineUtils.getInstance().encrptP7File(phone, phone, oPath, outputFileName);

                                Applog.systemOut(TAG + " encryPhotos oPath" + oPath + " outputFilePath " + outputFileName);
                                Applog.info(TAG + " encryPhotos oPath" + oPath + " outputFilePath " + outputFileName);
                                // Runs only after the engine call returns without throwing, so
                                // only a file the engine wrote is registered in the gallery under
                                // the new path.
                                GalleryUtils.updatePhoto(oPath, outputFileName);

                                // The plaintext source is removed only after the encrypted copy
                                // exists; a failed delete is logged but not treated as a failure,
                                // so the entry still moves to the encrypted side.
                                boolean deleteFileSuccess = FileUtils.deleteFile(oPath);
                                Applog.systemOut(TAG + " encryPhotos oPath" + oPath + " deleteFile oPath success:" + deleteFileSuccess);
                                Applog.info(TAG + " encryPhotos oPath" + oPath + " deleteFile oPath success:" + deleteFileSuccess);

                                // These updates happen on the pool thread before the post, so the
                                // main-thread block already sees the new path and state.
                                info.setPhotoPath(outputFileName);
                                info.setEncry(true);
                                info.setSelected(false);

                                // datas and the cached album lists are what the grids
                                // show, so they change on the main thread, where those read them.
                                LibraryCommonManager.mainHandler.post(() -> {
                                    datas.remove(info);
                                    GalleryUtils.encryPhotoSucess(info);
                                });
                            } catch (Exception e) {
                                // A failure leaves the source file and the entry in datas
                                // untouched, clears only its selection and moves on to the next
                                // photo.
                                LogFinalUtils.logForException(e);
                                info.setSelected(false);
                                Applog.systemOut(TAG + " encryPhotos oPath" + oPath + " Exception:" + e.getMessage());
                                Applog.info(TAG + " encryPhotos oPath" + oPath + " Exception:" + e.getMessage());
                                ToastUtils.showShortToastSafe(R.string.toast_encry_fail);
                            }
                        } else {
                            info.setSelected(false);
                        }
                    }
                }
                // Reached once the loop finishes, whether or not individual photos failed, so the
                // view is reset to zero selected.
                setCurrentSelected(0);
                iPhotoSelectView.encryDecryDone();
                UpdatePhotoFolderInfoEvent.post(new UpdatePhotoFolderInfoEvent());
            }

        });
    }

    /**
     * Mirror of encryPhotos: decrypts every selected encrypted photo, and a selected plaintext
     * photo is only deselected.
     */
    public void decryPhotos() {
        final ArrayList<PhotoInfo> photoInfoList = (ArrayList<PhotoInfo>) datas.clone();
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (PhotoInfo info : photoInfoList) {
                    if (info.isSelected()) {
                        Applog.systemOut(TAG + " decryPhotos oPath:" + info.getPhotoPath() + " isEncry:" + info.isEncry());
                        Applog.info(TAG + " decryPhotos oPath:" + info.getPhotoPath() + " isEncry:" + info.isEncry());
                        if (info.isEncry()) {
                            String oPath = info.getPhotoPath();
                            try {
                                // replace drops every .SM9 occurrence in the path, turning
                                // /x/img.SM9.jpg back into /x/img.jpg.
                                String outputFileName = oPath.replace(".SM9", "");
                                Applog.systemOut(TAG + " decryPhotos oPath:" + oPath);
                                Applog.info(TAG + " decryPhotos oPath:" + oPath);

                                EngineUtils.getInstance().decryptP7File(oPath, outputFileName);

                                Applog.systemOut(TAG + " decryPhotos oPath:" + oPath + " outputFileName:" + outputFileName);
                                Applog.info(TAG + " decryPhotos oPath:" + oPath + " outputFileName:" + outputFileName);

                                GalleryUtils.updatePhoto(oPath, outputFileName);

                                boolean deleteFileSuccess = FileUtils.deleteFile(oPath);
                                Applog.systemOut(TAG + " decryPhotos oPath:" + oPath + " deleteFile oPath success:" + deleteFileSuccess);
                                Applog.info(TAG + " decryPhotos oPath:" + oPath + " deleteFile oPath success:" + deleteFileSuccess);

                                info.setPhotoPath(outputFileName);
                                info.setEncry(false);
                                info.setSelected(false);

                                LibraryCommonManager.mainHandler.post(() -> {
                                    datas.remove(info);
                                    GalleryUtils.decryPhotoSucess(info);
                                });
                            } catch (Exception e) {
                                info.setSelected(false);

                                LogFinalUtils.logForException(e);
                                Applog.systemOut(TAG + " decryPhotos oPath:" + oPath + " Exception:" + e.getMessage());
                                Applog.info(TAG + " decryPhotos oPath:" + oPath + " Exception:" + e.getMessage());
                                // Only this engine message, matched as a fixed substring, leads to
                                // a toast naming who the file was encrypted for; every other
                                // failure gets the generic decrypt-failure toast.
                                if (e.getMessage() != null && e.getMessage().contains("需选择PKCS7的解码人")) {
                                    try {
                                        // info still holds the encrypted path here, because the
                                        // path is updated only after a successful decrypt.
                                        String photoRecipPlist = EngineUtils.getInstance().getFileRecpList(info.getPhotoPath());
                                        if (!TextUtils.isEmpty(photoRecipPlist)) {
                                            // The name is the recipient list up to its first
                                            // colon; a list without a colon makes substring throw,
                                            // which lands in the catch below and shows the generic
                                            // toast.
                                            String decryUserName = photoRecipPlist.substring(0, photoRecipPlist.indexOf(":"));
                                            // mask the middle digits of the recipient's number
                                            String newUserName = decryUserName.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                                            ToastUtils.showShortToast(LibraryCommonManager.appContext.getResources().getString(R.string.toast_decry_fail_tips) + newUserName + LibraryCommonManager.appContext.getResources().getString(R.string.decry));
                                        } else {
                                            ToastUtils.showShortToastSafe(R.string.toast_decry_fail);
                                        }
                                    } catch (Exception e1) {
                                        LogFinalUtils.logForException(e1);
                                        ToastUtils.showShortToastSafe(R.string.toast_decry_fail);
                                    }

                                } else {
                                    ToastUtils.showShortToastSafe(R.string.toast_decry_fail);
                                }

                            }

                        } else {
                            info.setSelected(false);
                        }
                    }
                }
                setCurrentSelected(0);
                iPhotoSelectView.encryDecryDone();
                UpdatePhotoFolderInfoEvent.post(new UpdatePhotoFolderInfoEvent());
            }

        });
    }

    /**
     * Forwards the count to the view directly, on whatever thread calls it.
     */
    public void setCurrentSelected(int currentSelected) {
        iPhotoSelectView.updateCurrentSelected(currentSelected);
    }
}
