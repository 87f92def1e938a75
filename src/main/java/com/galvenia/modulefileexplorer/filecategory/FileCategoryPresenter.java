/*
 * Loads file lists for the file category screen on a background pool, and encrypts or decrypts
 * selected files in place. Each loader builds a fresh list off the main thread and then posts to
 * handler. There the list is swapped into the shared datas, sorted, and the view is asked to
 * refresh. The type given to setFileCategoryHelper controls filtering, so files whose names
 * contain .SM9 are kept only when it is 1. updateDatas and onBack walk a directory tree from the
 * virtual root PATH_ALL_ROOT, and updateDatas must run before onBack, which reads currentPath.
 */
package com.galvenia.modulefileexplorer.filecategory;

import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.velrolor.SecurityEngineException;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarysecurityengine.EngineUtils;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulefileexplorer.R;
import com.galvenia.modulefileexplorer.utils.FileCategoryHelper;
import com.galvenia.modulefileexplorer.utils.FileExplorerUtil;
import com.galvenia.modulefileexplorer.utils.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileCategoryPresenter extends BasePresenter {
    /**
     * Sentinel path for the virtual top level, which lists storage roots instead of a real
     * directory's contents.
     */
    public static final String PATH_ALL_ROOT = "path_all_root";
    private static final String WECHAT_PATH_1 = "/Tencent/MicroMsg/Download";
    private static final String WECHAT_PATH_2 = "/Tencent/MicroMsg/WeiXin";
    private static final String QQ_PATH = "/Tencent/QQfile_recv";
    /**
     * The list shown on screen. Loaders replace its contents only inside handler posts. encry,
     * decry and setCurrentSelected read the selection flags from it.
     */
    private ArrayList<FileInfo> datas = new ArrayList<>();
    private FileCategoryHelper fileCategoryHelper;
    private IFileCategoryView iFileCategoryView;
    /**
     * Built with no Looper argument, so it posts to the thread that created the presenter, and
     * that thread needs a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Read once at construction and passed as both identity arguments when encrypting.
     */
    private String phone;
    private int type;
    /**
     * Set only when updateDatas loads PATH_ALL_ROOT. onBack compares currentPath against these two
     * to step from a storage root back to the virtual root.
     */
    private String phone_path;
    private String sd_path;
    /**
     * Null until updateDatas first runs, and onBack calls equals on it.
     */
    private String currentPath;

    public FileCategoryPresenter(IFileCategoryView iFileCategoryView) {
        this.iFileCategoryView = iFileCategoryView;
        phone = LibrarySecurityEngineManager.userConfig.phone;
    }

    public ArrayList<FileInfo> getDatas() {
        return datas;
    }

    /**
     * Stores the helper and mode only. No list is loaded until updateDatas or the other overload
     * runs.
     */
    public void setFileCategoryHelper(int type, FileCategoryHelper fileCategoryHelper) {
        this.fileCategoryHelper = fileCategoryHelper;
        this.type = type;
    }

    public void setFileCategoryHelper(int type, int category, FileCategoryHelper fileCategoryHelper) {
        this.fileCategoryHelper = fileCategoryHelper;
        this.type = type;
        // type is assigned before any load starts because the loaders read it on the pool thread
        // to filter .SM9 files.
        iFileCategoryView.showLoading();
        // 8: QQ received files, 9: WeChat files
        if (category == 8) {
            getQQDatas();
        } else if (category == 9) {
            getWechatDatas();
        } else {
            loadCategoryDatas(category);
        }
    }

    /**
     * Queries the helper for one category, reading the path from cursor column 1 and the time from
     * column 2. Every row gets the requested category as its type, which the adapter uses to pick
     * an icon. A null cursor posts an empty list, which clears the screen.
     */
    private void loadCategoryDatas(final int category) {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = fileCategoryHelper.query(category);
                final ArrayList<FileInfo> newDatas = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setType(category);
                        fileInfo.setSelected(false);
                        String filepath = cursor.getString(1);
                        String name = fileCategoryHelper.getNameFromFilepath(filepath);
                        // A name such as photo.SM9.jpg counts as encrypted. It is kept only in
                        // type 1, and other modes skip it before it is added.
                        if (name.contains(".SM9")) {
                            fileInfo.setEncry(true);
                            if (type != 1) {
                                continue;
                            }
                        } else {
                            fileInfo.setEncry(false);
                        }
                        fileInfo.setTime(cursor.getLong(2));
                        fileInfo.setFilepath(filepath);
                        fileInfo.setFilename(name);
                        newDatas.add(fileInfo);
                    }
                    cursor.close();
                }
                // The swap and sort run on handler's thread, so datas only changes there, and the
                // adapter refresh that sortByName triggers follows it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(newDatas);
                        sortByName();
                    }
                });
            }
        });
    }

    /**
     * Encrypts each selected, unencrypted item on the pool thread and replaces it on disk with a
     * .SM9 copy. A selected item that is already encrypted is only deselected. encrySuccess is
     * called after the loop whether or not any file failed, and the view callbacks here run on the
     * pool thread.
     */
    public void encry() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                iFileCategoryView.showLoading();
                for (FileInfo fileInfo : datas) {
                    if (fileInfo.isSelected()) {
                        if (!fileInfo.isEncry()) {
                            final String oPath = fileInfo.getFilepath();
                            Applog.systemOut("---encry----oPath--- " + oPath);
                            String nPath = null;
                            // Inserts .SM9 before the last dot of the path, so
                            // /sdcard/DCIM/photo.jpg becomes /sdcard/DCIM/photo.SM9.jpg. Without a
                            // dot it is appended, so /sdcard/notes becomes /sdcard/notes.SM9.
                            int index = oPath.lastIndexOf(".");
                            if (index != -1) {
                                String lastName = oPath.substring(index, oPath.length());
                                String name = oPath.substring(0, index);
                                nPath = name + ".SM9" + lastName;
                            } else {
                                nPath = oPath + ".SM9";
                            }
                            try {
                                // The model, the database and the original file change only after
                                // encryption returns. If it throws, the item keeps its old path
                                // and stays selected, and the original is not deleted.
                                EngineUtils.getInstance().encrptP7File(phone, phone, oPath, nPath);
                                fileInfo.setFilename(fileCategoryHelper.getNameFromFilepath(nPath));
                                fileInfo.setFilepath(nPath);
                                fileInfo.setEncry(true);
                                fileInfo.setSelected(false);
                                fileCategoryHelper.updateDB(fileInfo.getType(), oPath, nPath);
                                File oFile = new File(oPath);
                                // Deleting comes last, after the database points at the new path.
                                // The delete result is not checked.
                                oFile.delete();
                            } catch (SecurityEngineException e) {
                                LogFinalUtils.logForException(e);
                                Applog.systemOut("-----SecurityEngineException---- " + e);
                                ToastUtils.showShortToastSafe(R.string.toast_encry_fail);
                            }
                        } else {
                            fileInfo.setSelected(false);
                        }
                    }
                }
                iFileCategoryView.encrySuccess();
            }
        });
    }

    /**
     * Mirrors encry. Each selected encrypted item is decrypted to its path with .SM9 removed, the
     * model and database move to that path, and the encrypted file is deleted. Selected plain
     * items are only deselected, and decrySuccess follows the loop regardless of failures.
     */
    public void decry() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                iFileCategoryView.showLoading();
                for (FileInfo fileInfo : datas) {
                    if (fileInfo.isSelected()) {
                        if (fileInfo.isEncry()) {
                            try {
                                final String oPath = fileInfo.getFilepath();
                                // replace removes every .SM9 occurrence, so
                                // /sdcard/DCIM/photo.SM9.jpg becomes /sdcard/DCIM/photo.jpg,
                                // undoing the name built in encry.
                                String nPath = oPath.replace(".SM9", "");
                                EngineUtils.getInstance().decryptP7File(oPath, nPath);
                                fileInfo.setFilename(fileCategoryHelper.getNameFromFilepath(nPath));
                                fileInfo.setFilepath(nPath);
                                fileInfo.setEncry(false);
                                fileInfo.setSelected(false);
                                fileCategoryHelper.updateDB(fileInfo.getType(), oPath, nPath);
                                File oFile = new File(oPath);
                                oFile.delete();
                            } catch (SecurityEngineException e) {
                                LogFinalUtils.logForException(e);
                                // A failure with this particular message gets a tip naming the
                                // file's recipient. Any other failure gets the generic
                                // decrypt-failed toast.
                                if (e.getMessage().contains("需选择PKCS7的解码人")) {
                                    try {
                                        String recp = EngineUtils.getInstance().getFileRecpList(fileInfo.getFilepath());
                                        if (!TextUtils.isEmpty(recp)) {
                                            // The recipient text is cut at its first colon.
                                            // Without a colon, indexOf returns -1, substring
                                            // throws, and the catch below shows the generic toast.
                                            String phoneR = recp.substring(0, recp.indexOf(":"));
                                            // Masks each digit with at least three digits on both
                                            // sides, so 12345678901 becomes 123*****901.
                                            String firstNameR = phoneR.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
                                            final String tips = LibraryCommonManager.appContext.getResources().getString(R.string.toast_decry_fail_tips) + firstNameR + LibraryCommonManager.appContext.getResources().getString(R.string.decry);
                                            // This toast is posted to handler instead of being
                                            // shown from the pool thread.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(tips);
                                                }
                                            });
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
                            fileInfo.setSelected(false);
                        }
                    }
                }
                iFileCategoryView.decrySuccess();
            }
        });
    }

    /**
     * Gathers files from the two fixed folders WECHAT_PATH_1 and WECHAT_PATH_2 under external
     * storage into one list. If neither exists, the screen is cleared. Otherwise each existing
     * folder contributes its non-directory, non-hidden files, with .SM9 files kept only in type 1,
     * and the combined list is posted and sorted by name.
     */
    private void getWechatDatas() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String wechat_path1 = Environment.getExternalStorageDirectory().getPath() + WECHAT_PATH_1;
                String wechat_path2 = Environment.getExternalStorageDirectory().getPath() + WECHAT_PATH_2;
                File wFile1 = new File(wechat_path1);
                File wFile2 = new File(wechat_path2);
                if (!wFile1.exists() && !wFile2.exists()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            iFileCategoryView.updateAdapter();
                        }
                    });
                } else {
                    final ArrayList<FileInfo> newDatas = new ArrayList<>();
                    if (wFile1.exists()) {
                        File[] files1 = wFile1.listFiles();
                        // listFiles returns null when a path cannot be listed, so an empty array
                        // lets the loop run zero times instead of failing.
                        if (files1 == null) {
                            files1 = new File[0];
                        }
                        for (File file : files1) {
                            if (!file.isDirectory()) {//是文件夹，过滤掉
                                FileInfo fileInfo = new FileInfo();
                                String absolutePath = file.getAbsolutePath();
                                fileInfo.setFilepath(absolutePath);
                                String filename = fileCategoryHelper.getNameFromFilepath(absolutePath);
                                if (!filename.startsWith(".")) {//隐藏文件直接过滤掉
                                    fileInfo.setFilename(filename);
                                    if (filename.contains(".SM9")) {
                                        fileInfo.setEncry(true);
                                        if (type != 1) {
                                            continue;
                                        }
                                    } else {
                                        fileInfo.setEncry(false);
                                    }
                                    fileInfo.setSelected(false);
                                    // Unlike the category query, this takes the type from each
                                    // file's name through the helper, so one list can hold items
                                    // of different types.
                                    fileInfo.setType(fileCategoryHelper.getTypeFromName(absolutePath));
                                    fileInfo.setTime(file.lastModified());
                                    newDatas.add(fileInfo);
                                }
                            }
                        }
                    }
                    if (wFile2.exists()) {
                        File[] files2 = wFile2.listFiles();
                        if (files2 == null) {
                            files2 = new File[0];
                        }
                        for (File file : files2) {
                            if (!file.isDirectory()) {//是文件夹，过滤掉
                                FileInfo fileInfo = new FileInfo();
                                String absolutePath = file.getAbsolutePath();
                                fileInfo.setFilepath(absolutePath);
                                String filename = fileCategoryHelper.getNameFromFilepath(absolutePath);
                                if (!filename.startsWith(".")) {//隐藏文件直接过滤掉
                                    fileInfo.setFilename(filename);
                                    if (filename.contains(".SM9")) {
                                        fileInfo.setEncry(true);
                                        if (type != 1) {
                                            continue;
                                        }
                                    } else {
                                        fileInfo.setEncry(false);
                                    }
                                    fileInfo.setSelected(false);
                                    fileInfo.setType(fileCategoryHelper.getTypeFromName(absolutePath));
                                    fileInfo.setTime(file.lastModified());
                                    newDatas.add(fileInfo);
                                }
                            }
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            datas.addAll(newDatas);
                            sortByName();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sorts datas in place with type 6 entries first and newer times before older within each
     * group, so times 200 and 100 order as 200, 100. Equal times return 0 and keep their order,
     * since Collections.sort is stable. It finishes by refreshing the adapter, and the loaders
     * here call it from handler posts.
     */
    public void sortByTime() {
        Collections.sort(datas, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                if (o1.getType()==6 && o2.getType()!=6) {//o1是文件夹
                    return -1;
                } else if (o1.getType()!=6 && o2.getType()==6) {//o2是文件夹
                    return 1;
                } else if (o1.getTime() < o2.getTime()) {
                    return 1;
                } else if (o1.getTime() > o2.getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        iFileCategoryView.updateAdapter();
    }

    /**
     * Uses the same folder-first grouping as sortByTime, then String.compareTo on names. That
     * comparison is case-sensitive, so Zeta sorts before alpha because uppercase letters have
     * lower char values. Every loader in this class sets a filename before adding an item.
     */
    public void sortByName() {
        Collections.sort(datas, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                if (o1.getType()==6 && o2.getType()!=6) {//o1是文件夹
                    return -1;
                } else if (o1.getType()!=6 && o2.getType()==6) {//o2是文件夹
                    return 1;
                } else {
                    return o1.getFilename().compareTo(o2.getFilename());
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        iFileCategoryView.updateAdapter();
    }

    /**
     * Lists the QQ_PATH folder under external storage. Unlike getWechatDatas, it does not skip
     * directories, so subfolders appear as items typed by getTypeFromName. A missing folder clears
     * the screen.
     */
    private void getQQDatas() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String qq_path = Environment.getExternalStorageDirectory().getPath() + QQ_PATH;
                File qFile = new File(qq_path);
                if (qFile.exists()) {
                    final ArrayList<FileInfo> newDatas = new ArrayList<>();
                    File[] files = qFile.listFiles();
                    if (files == null) {
                        files = new File[0];
                    }
                    for (File file : files) {
                        FileInfo fileInfo = new FileInfo();
                        String absolutePath = file.getAbsolutePath();
                        fileInfo.setFilepath(absolutePath);
                        String filename = fileCategoryHelper.getNameFromFilepath(absolutePath);
                        if (!filename.startsWith(".")) {//隐藏文件直接过滤掉
                            fileInfo.setFilename(filename);
                            if (filename.contains(".SM9")) {
                                fileInfo.setEncry(true);
                                if (type != 1) {
                                    continue;
                                }
                            } else {
                                fileInfo.setEncry(false);
                            }
                            fileInfo.setSelected(false);
                            fileInfo.setType(fileCategoryHelper.getTypeFromName(absolutePath));
                            fileInfo.setTime(file.lastModified());
                            newDatas.add(fileInfo);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            datas.addAll(newDatas);
                            sortByName();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            iFileCategoryView.updateAdapter();
                        }
                    });
                }
            }
        });
    }

    /**
     * currentPath is set before the background work, so an onBack during loading already steps
     * back from the new path. The adapter is refreshed and loading shown, then the children are
     * read on the pool thread.
     */
    public void updateDatas(final String path) {
        currentPath = path;
        iFileCategoryView.updateAdapter();
        iFileCategoryView.showLoading();
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<FileInfo> newDatas = new ArrayList<>();
                // PATH_ALL_ROOT builds a virtual list of storage roots instead of reading a
                // directory. Both entries are type 6, so tapping one calls updateDatas with its
                // real path.
                if (path.equals(PATH_ALL_ROOT)) {//根目录
                    phone_path = Environment.getExternalStorageDirectory().getPath();
                    sd_path = FileExplorerUtil.getStoragePath(LibraryCommonManager.appContext, true);
                    if (new File(phone_path).exists()) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilepath(phone_path);
                        fileInfo.setFilename(LibraryCommonManager.appContext.getResources().getString(R.string.phone_storege));
                        fileInfo.setSelected(false);
                        fileInfo.setType(6);
                        newDatas.add(fileInfo);
                    }
                    // The removable storage entry appears only when a path was found and the mode
                    // is 2 or 3. In type 1, only phone storage is listed.
                    if (!TextUtils.isEmpty(sd_path) && (type == 3 || type == 2)) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setFilepath(sd_path);
                        fileInfo.setFilename(LibraryCommonManager.appContext.getResources().getString(R.string.sd_storege));
                        fileInfo.setSelected(false);
                        fileInfo.setType(6);
                        newDatas.add(fileInfo);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            datas.addAll(newDatas);
                            // This list is not sorted, so phone storage stays ahead of the SD
                            // entry.
                            iFileCategoryView.updateAdapter();
                        }
                    });
                } else {
                    File file = new File(path);
                    // listFiles returns null for a missing or unlistable path, and the empty array
                    // then yields an empty listing.
                    File[] files2 = file.listFiles();
                    if (files2 == null) {
                        files2 = new File[0];
                    }
                    for (File file1 : files2) {
                        FileInfo fileInfo = new FileInfo();
                        String absolutePath = file1.getAbsolutePath();
                        fileInfo.setFilepath(absolutePath);
                        String filename = fileCategoryHelper.getNameFromFilepath(absolutePath);
                        if (!filename.startsWith(".")) {//隐藏文件直接过滤掉
                            fileInfo.setFilename(filename);
                            if (filename.contains(".SM9")) {
                                fileInfo.setEncry(true);
                                if (type != 1) {
                                    continue;
                                }
                            } else {
                                fileInfo.setEncry(false);
                            }
                            fileInfo.setSelected(false);
                            fileInfo.setType(fileCategoryHelper.getTypeFromName(absolutePath));
                            fileInfo.setTime(file1.lastModified());
                            newDatas.add(fileInfo);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            datas.clear();
                            datas.addAll(newDatas);
                            sortByName();
                        }
                    });
                }
            }
        });
    }

    /**
     * Steps up one level. From PATH_ALL_ROOT it tells the view the tree is exhausted, and from
     * phone_path or sd_path it returns to the virtual root. Otherwise it loads the parent, so
     * /storage/emulated/0/DCIM goes to /storage/emulated/0.
     */
    public void onBack() {
        if (currentPath.equals(PATH_ALL_ROOT)) {
            iFileCategoryView.backDone();
        } else if (currentPath.equals(phone_path) || currentPath.equals(sd_path)) {
            updateDatas(PATH_ALL_ROOT);
        } else {
            updateDatas(new File(currentPath).getParent());
        }
    }

    /**
     * Counts the selected items in datas and reports the total, so three checked files give
     * updateCurrentSelected(3).
     */
    public void setCurrentSelected() {
        int selected = 0;
        for (FileInfo fileInfo : datas) {
            if (fileInfo.isSelected()) {
                selected++;
            }
        }
        iFileCategoryView.updateCurrentSelected(selected);
    }
}
