/*
 * Classifies a file suffix into one of the integer TYPE_ constants by exact, case-sensitive
 * comparison against fixed suffix lists. getFileSuffix takes the text after the last dot of a
 * path's final name. That result is the kind of input getFileType expects, because the checks
 * compare the whole argument rather than the end of a path. getFileType tries the categories in a
 * fixed order and returns the first match, so a suffix listed in two categories takes the earlier
 * one. All state is static and final.
 */
package com.galvenia.librarycommon.utils;

import android.text.TextUtils;

import java.io.File;

public class FileTypeUtil {

    // 未知类型
    public static final int TYPE_UNKNOWN = 2;
    // 图片
    public static final int TYPE_IMAGE = 3;
    // 视频
    public static final int TYPE_VIDEO = 4;
    // 压缩包
    public static final int TYPE_ZIP = 5;
    // 音乐
    public static final int TYPE_MUSIC = 6;
    // excel
    public static final int TYPE_EXCEL = 7;
    // word
    public static final int TYPE_WORD = 8;
    // PPT
    public static final int TYPE_PPT = 9;
    // TXT
    public static final int TYPE_TXT = 10;
    // pdf
    public static final int TYPE_PDF = 11;
    // APK
    public static final int TYPE_APK = 12;
    // 普通文件
    public static final int TYPE_NORMAL_FILE = 1;

    // 图片类型后缀集合
    private static final String[] IMAGS = { "bmp", "jpg", "jpeg", "png",
            "tiff", "gif", "pcx", "tga", "exif", "fpx", "svg", "psd", "cdr",
            "pcd", "dxf", "ufo", "eps", "ai", "raw", "wmf" };
    // 视频类型后缀集合
    private static final String[] VIDEOS = { "mp4", "avi", "mov", "wmv", "asf",
            "navi", "3gp", "mkv", "f4v", "rmvb", "webm" };
    // 压缩包类型后缀集合
    private static final String[] ZIPS = { "jar", "zip", "rar", "7z", "tar" };
    // 音乐类型后缀集合
    private static final String[] MUSICS = { "mp3", "amr", "wma", "wav", "mod",
            "ra", "cd", "md", "asf", "aac", "vqf", "ape", "mid", "ogg", "m4a",
            "vqf", "flac" };
    // excel类型后缀集合
    private static final String[] EXCELS = { "xlsx", "xlsm", "xlsb", "xltx",
            "xltm", "xls", "xlt", "xls" };

    /**
     * The lists are matched with String.equals, so entries are lowercase and have no leading dot;
     * only input written the same way, such as "docx", can match them.
     */
    private static final String[] WORDS = { "doc", "docx", "docm", "dotx",
            "dotm" };
    private static final String[] PPTS = { "ppt", "pptx", "pptm", "potx",
            "potm", "ppam", "ppsx", "ppsm", "sldx", "sldm" };
    private static final String TXT = "txt";
    private static final String APK = "apk";
    private static final String PDF = "pdf";

    /**
     * Only the name after the last separator is used, via File.getName, so dots in directory names
     * are ignored; for "/data/a.b/report.tar.gz" the result is "gz".
     */
    public static String getFileSuffix(String path) {
        File info = new File(path);
        String name = info.getName();
        int i = name.lastIndexOf(".");
        String type = null;
        // With no dot, as in "README", null is returned; a trailing dot as in "notes." yields the
        // empty string, and a leading dot as in ".profile" yields "profile".
        if (i != -1) {
            type = name.substring(i + 1);
        }
        return type;
    }

    // Maps a file suffix to one of the TYPE_ constants
    public static int getFileType(String path) {
        // This covers both null and "", so a null from getFileSuffix returns TYPE_UNKNOWN instead
        // of reaching the path.equals calls further down.
        if (TextUtils.isEmpty(path)) {
            return TYPE_UNKNOWN;
        }
        // The order of these checks decides overlaps: "asf" is in both VIDEOS and MUSICS, and the
        // video check runs first, so "asf" returns TYPE_VIDEO. A full name such as "photo.jpg"
        // matches none of the lists and falls through to TYPE_NORMAL_FILE.
        if (isImage(path)) {
            return TYPE_IMAGE;
        }

        if (isVideo(path)) {
            return TYPE_VIDEO;
        }

        if (isZip(path)) {
            return TYPE_ZIP;
        }

        if (isMusic(path)) {
            return TYPE_MUSIC;
        }
        if (isExcel(path)) {
            return TYPE_EXCEL;
        }
        if (isWORD(path)) {
            return TYPE_WORD;
        }
        if (isPPT(path)) {
            return TYPE_PPT;
        }
        if (isTXT(path)) {
            return TYPE_TXT;
        }
        if (isAPK(path)) {
            return TYPE_APK;
        }
        if (isPDF(path)) {
            return TYPE_PDF;
        }

        // Any non-empty argument that is in no list lands here, including uppercase suffixes such
        // as "PDF" or "JPG".
        return TYPE_NORMAL_FILE;
    }

    /**
     * Despite the parameter name, the argument must equal a listed suffix exactly: "png" matches,
     * while "a.png" does not.
     */
    private static boolean isImage(String path) {
        for (String str : IMAGS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVideo(String path) {
        for (String str : VIDEOS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isZip(String path) {
        for (String str : ZIPS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMusic(String path) {
        for (String str : MUSICS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isExcel(String path) {
        for (String str : EXCELS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single-suffix checks call equals on the argument itself, which is only reached after
     * getFileType has already rejected null.
     */
    private static boolean isPDF(String path) {
        if (path.equals(PDF)) {
            return true;
        }
        return false;
    }

    private static boolean isPPT(String path) {
        for (String str : PPTS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTXT(String path) {
        if (path.equals(TXT)) {
            return true;
        }
        return false;
    }

    private static boolean isAPK(String path) {
        if (path.equals(APK)) {
            return true;
        }
        return false;
    }

    private static boolean isWORD(String path) {
        for (String str : WORDS) {
            if (str.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
