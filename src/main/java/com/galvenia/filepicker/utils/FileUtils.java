package com.galvenia.filepicker.utils;

import android.content.Context;
import android.os.Environment;

import com.galvenia.filepicker.model.BreadModel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the picker: sizes, dates, the WeChat/QQ folders, the storage roots and the
 * breadcrumbs of the storage browser.
 */
public class FileUtils {

    private static final String WECHAT_DOWNLOAD_PATH = "/Tencent/MicroMsg/Download";
    private static final String WECHAT_WEIXIN_PATH = "/Tencent/MicroMsg/WeiXin";
    private static final String QQ_PATH = "/Tencent/QQfile_recv";
    private static final String INTERNAL_STORAGE_NAME = "内部存储";
    private static final String SD_CARD_NAME = "SD卡";

    /**
     * 1023 gives "1023B", 1536 gives "1.50KB", then MB and GB the same way.
     */
    public static String FormatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Length of a file, or the total of everything in a folder; 0 when it does not exist.
     */
    public static long getAutoFileOrFilesSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getAutoFileOrFilesSize(child);
            }
        }
        return size;
    }

    public static String getAutoFileOrFilesFormatSize(File file) {
        return FormatFileSize(getAutoFileOrFilesSize(file));
    }

    /**
     * Last change of the file, e.g. "2024-03-01 09:30".
     */
    public static String getDateTime(String path) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    /**
     * Text after the last dot of the name, "" when there is none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /**
     * The folders WeChat saves received files in.
     */
    public static List<String> getWeChatPaths() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new ArrayList<>(Arrays.asList(root + WECHAT_DOWNLOAD_PATH, root + WECHAT_WEIXIN_PATH));
    }

    /**
     * The folder QQ saves received files in.
     */
    public static List<String> getQQPaths() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new ArrayList<>(Arrays.asList(root + QQ_PATH));
    }

    /**
     * Roots of the readable storages, the primary one first, without a trailing separator. They
     * are found from the app's external files folders ("root/Android/data/...").
     */
    public static List<String> getAllSdPaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            String root = index > 0 ? path.substring(0, index) : path;
            if (new File(root).canRead() && !paths.contains(root)) {
                paths.add(root);
            }
        }
        return paths;
    }

    /**
     * Shown names of the storage roots: the first is the internal storage, the others SD cards
     * ("SD卡", "SD卡2", ...).
     */
    public static List<String> getAllSdCardList(List<String> sdPaths) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sdPaths.size(); i++) {
            if (i == 0) {
                names.add(INTERNAL_STORAGE_NAME);
            } else {
                names.add(i == 1 ? SD_CARD_NAME : SD_CARD_NAME + i);
            }
        }
        return names;
    }

    /**
     * Folder (with a trailing separator) of the storage shown under name; the first storage when
     * the name is unknown.
     */
    public static String getChangeSdCard(String name, List<String> sdPaths) {
        int index = getAllSdCardList(sdPaths).indexOf(name);
        return sdPaths.get(Math.max(index, 0)) + File.separator;
    }

    /**
     * Breadcrumbs of a folder: the name of the storage it is on, then one per folder below it.
     * "/storage/emulated/0/Download/a/" on the internal storage gives 内部存储, Download, a. A
     * folder on no known storage starts from "/".
     */
    public static List<BreadModel> getBreadModeListFromPath(List<String> sdCardList, String path) {
        List<String> names = getAllSdCardList(sdCardList);
        String root = "";
        String rootName = File.separator;
        for (int i = 0; i < sdCardList.size(); i++) {
            String sdPath = sdCardList.get(i);
            if ((path.equals(sdPath) || path.startsWith(sdPath + File.separator)) && sdPath.length() > root.length()) {
                root = sdPath;
                rootName = names.get(i);
            }
        }
        List<BreadModel> breads = new ArrayList<>();
        breads.add(new BreadModel(rootName));
        for (String folder : path.substring(root.length()).split(File.separator)) {
            if (!folder.isEmpty()) {
                breads.add(new BreadModel(folder));
            }
        }
        return breads;
    }

    /**
     * Folder (with a trailing separator) of the breadcrumb at position; the reverse of
     * getBreadModeListFromPath.
     */
    public static String getBreadModelListByPosition(List<String> sdCardList, List<BreadModel> breadModelList, int position) {
        int rootIndex = getAllSdCardList(sdCardList).indexOf(breadModelList.get(0).getCurName());
        StringBuilder path = new StringBuilder(rootIndex >= 0 ? sdCardList.get(rootIndex) : "");
        path.append(File.separator);
        for (int i = 1; i <= position; i++) {
            path.append(breadModelList.get(i).getCurName()).append(File.separator);
        }
        return path.toString();
    }

    /**
     * Folders before files in every order below.
     */
    public static int compareFolderFirst(File f1, File f2) {
        if (f1.isDirectory() && !f2.isDirectory()) {
            return -1;
        } else if (!f1.isDirectory() && f2.isDirectory()) {
            return 1;
        }
        return 0;
    }

    /**
     * By name, ignoring case.
     */
    public static class SortByName implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            int folderFirst = compareFolderFirst(f1, f2);
            return folderFirst != 0 ? folderFirst : f1.getName().compareToIgnoreCase(f2.getName());
        }
    }

    /**
     * Oldest change first.
     */
    public static class SortByTime implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            int folderFirst = compareFolderFirst(f1, f2);
            return folderFirst != 0 ? folderFirst : Long.compare(f1.lastModified(), f2.lastModified());
        }
    }

    /**
     * Smallest first.
     */
    public static class SortBySize implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            int folderFirst = compareFolderFirst(f1, f2);
            return folderFirst != 0 ? folderFirst : Long.compare(f1.length(), f2.length());
        }
    }

    /**
     * By extension, then by name, ignoring case.
     */
    public static class SortByExtension implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            int folderFirst = compareFolderFirst(f1, f2);
            if (folderFirst != 0) {
                return folderFirst;
            }
            int byExtension = getExtension(f1.getName()).compareToIgnoreCase(getExtension(f2.getName()));
            return byExtension != 0 ? byExtension : f1.getName().compareToIgnoreCase(f2.getName());
        }
    }
}
