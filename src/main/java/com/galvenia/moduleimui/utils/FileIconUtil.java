/*
 * Maps a file name or path to a file-type code, and that code to a drawable icon for the chat UI.
 * getFileIconResId passes the name through getFileSuffix, which returns the text after the last
 * dot of the final path segment. It then passes the suffix through getFileType, which tests it
 * against the extension tables in a fixed order and returns the first matching type. Matching is
 * exact and case-sensitive, so "photo.JPG" yields TYPE_NORMAL_FILE. All methods are static, and
 * the tables are only read.
 */
package com.galvenia.moduleimui.utils;

import android.text.TextUtils;

import com.galvenia.moduleimui.R;

import java.io.File;

public class FileIconUtil {
    /**
     * getFileType returns TYPE_UNKNOWN for a null or empty suffix and TYPE_NORMAL_FILE for a
     * suffix found in no table; getFileIconResId gives both the generic file icon.
     */
    public static final int TYPE_NORMAL_FILE = 1;
    public static final int TYPE_UNKNOWN = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_ZIP = 5;
    public static final int TYPE_MUSIC = 6;
    public static final int TYPE_EXCEL = 7;
    public static final int TYPE_WORD = 8;
    public static final int TYPE_PPT = 9;
    public static final int TYPE_TXT = 10;
    public static final int TYPE_PDF = 11;
    public static final int TYPE_APK = 12;

    private final static String IMAGS[] = {"bmp", "jpg", "jpeg", "png", "tiff", "gif",
            "pcx", "tga", "exif", "fpx", "svg", "psd",
            "cdr", "pcd", "dxf", "ufo", "eps", "ai", "raw", "wmf"};

    /**
     * "asf" is also in MUSICS, but getFileType checks videos first, so "clip.asf" resolves to
     * TYPE_VIDEO.
     */
    private final static String VIDEOS[] = {"mp4", "avi", "mov", "wmv", "asf", "navi",
            "3gp", "mkv", "f4v", "rmvb", "webm"};

    /**
     * Only the last suffix counts, so "backup.tar.gz" gives "gz", which no table lists, and the
     * file becomes TYPE_NORMAL_FILE.
     */
    private final static String ZIPS[] = {"jar", "zip", "rar", "7z", "tar"};

    private final static String MUSICS[] = {"mp3", "amr", "wma", "wav", "mod", "ra",
            "cd", "md", "asf", "aac", "vqf", "ape",
            "mid", "ogg", "m4a", "vqf", "flac"};

    private final static String EXCELS[] = {"xlsx", "xlsm", "xlsb", "xltx", "xltm", "xls", "xlt", "xls"};

    private final static String WORDS[] = {"doc", "docx", "docm", "dotx", "dotm"};

    private final static String PPTS[] = {"ppt", "pptx", "pptm", "potx", "potm", "ppam", "ppsx", "ppsm", "sldx", "sldm"};

    private final static String TXT = "txt";

    private final static String PDF = "pdf";

    private final static String APK = "apk";

    /**
     * Each type code has its own drawable; any other code, including TYPE_UNKNOWN and
     * TYPE_NORMAL_FILE, falls through to icon_logo_file.
     */
    public static int getFileIconResId(String fileName) {
        int filetype = getFileType(getFileSuffix(fileName));

        if (filetype == TYPE_IMAGE) {
            return R.drawable.icon_logo_image;
        } else if (filetype == TYPE_VIDEO) {
            return R.drawable.icon_logo_video;
        } else if (filetype == TYPE_ZIP) {
            return R.drawable.icon_logo_zip;
        } else if (filetype == TYPE_MUSIC) {
            return R.drawable.icon_logo_music;
        } else if (filetype == TYPE_EXCEL) {
            return R.drawable.icon_logo_excel;
        } else if (filetype == TYPE_WORD) {
            return R.drawable.icon_logo_word;
        } else if (filetype == TYPE_PPT) {
            return R.drawable.icon_logo_ppt;
        } else if (filetype == TYPE_TXT) {
            return R.drawable.icon_logo_txt;
        } else if (filetype == TYPE_PDF) {
            return R.drawable.icon_logo_pdf;
        } else if (filetype == TYPE_APK) {
            return R.drawable.icon_logo_apk;
        } else {
            return R.drawable.icon_logo_file;
        }
    }

    /**
     * Returns the text after the last dot of the name, or null when the name has no dot. getName
     * strips the directories first, so a dot in a folder name such as "/a.b/readme" is ignored and
     * the result is null. A name ending in a dot gives an empty string, and ".nomedia" gives
     * "nomedia".
     */
    public static String getFileSuffix(String mediaPath) {
        String suffix = null;

        File myFile = new File(mediaPath);
        String name = myFile.getName();

        int extIndex = name.lastIndexOf(".");
        if (extIndex != -1) {
            suffix = name.substring(extIndex + 1);
        }

        return suffix;
    }

    public static int getFileType(String fileSuffix) {
        // TextUtils.isEmpty catches both the null and the empty result of getFileSuffix, which
        // isTXT, isAPK and isPDF need because they call equals on the suffix itself.
        if (TextUtils.isEmpty(fileSuffix)) {
            return TYPE_UNKNOWN;
        } else if (isImage(fileSuffix)) {
            return TYPE_IMAGE;
        } else if (isVideo(fileSuffix)) {
            return TYPE_VIDEO;
        } else if (isZip(fileSuffix)) {
            return TYPE_ZIP;
        } else if (isMusic(fileSuffix)) {
            return TYPE_MUSIC;
        } else if (isExcel(fileSuffix)) {
            return TYPE_EXCEL;
        } else if (isWORD(fileSuffix)) {
            return TYPE_WORD;
        } else if (isPPT(fileSuffix)) {
            return TYPE_PPT;
        } else if (isTXT(fileSuffix)) {
            return TYPE_TXT;
        } else if (isAPK(fileSuffix)) {
            return TYPE_APK;
        } else if(isPDF(fileSuffix)) {
            return TYPE_PDF;
        } else {
            return TYPE_NORMAL_FILE;
        }
    }

    private static boolean isImage(String fileSuffix) {
        // A linear scan calling equals on each table entry, so case must match exactly; "PNG" does
        // not match "png".
        for (String suffix : IMAGS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isVideo(String fileSuffix) {
        for (String suffix : VIDEOS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isZip(String fileSuffix) {
        for (String suffix : ZIPS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isMusic(String fileSuffix) {
        for (String suffix : MUSICS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isExcel(String fileSuffix) {
        for (String suffix : EXCELS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPDF(String fileSuffix) {
        if (fileSuffix.equals(PDF)) {
            return true;
        }
        return false;
    }

    private static boolean isPPT(String fileSuffix) {
        for (String suffix : PPTS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isTXT(String fileSuffix) {
        if (fileSuffix.equals(TXT)) {
            return true;
        }
        return false;
    }

    private static boolean isAPK(String fileSuffix) {
        if (fileSuffix.equals(APK)) {
            return true;
        }
        return false;
    }

    private static boolean isWORD(String fileSuffix) {
        for (String suffix : WORDS) {
            if (suffix.equals(fileSuffix)) {
                return true;
            }
        }
        return false;
    }
}
