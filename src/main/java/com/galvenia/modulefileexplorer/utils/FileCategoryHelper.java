package com.galvenia.modulefileexplorer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File categories of the explorer: 1 picture, 2 document, 3 music, 4 archive, 5 video, 6 folder,
 * 7 apk (8 QQ and 9 WeChat are folders, not types). A file's category follows its extension, so
 * "a.SM9.doc" is still a document.
 */
public class FileCategoryHelper {

    private static final int CATEGORY_PICTURE = 1;
    private static final int CATEGORY_DOC = 2;
    private static final int CATEGORY_MUSIC = 3;
    private static final int CATEGORY_ZIP = 4;
    private static final int CATEGORY_VIDEO = 5;
    private static final int CATEGORY_FOLDER = 6;
    private static final int CATEGORY_APK = 7;

    private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOC = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "txt");
    private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "aac", "wma", "amr", "ogg", "m4a", "flac", "mid", "midi");
    private static final List<String> ZIP = Arrays.asList("zip", "rar", "7z", "tar", "gz");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "flv", "wmv", "mkv", "mov", "rmvb");
    private static final List<String> APK = Arrays.asList("apk");

    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    private Context context;

    public FileCategoryHelper(Context context) {
        this.context = context;
    }

    /**
     * MediaStore files of a category, newest first. Column 1 is the path and column 2 the change
     * time (seconds). Null for a category without extensions or when the query fails.
     */
    public Cursor query(int category) {
        List<String> extensions = getExtensions(category);
        if (extensions == null) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[extensions.size()];
        for (int i = 0; i < extensions.size(); i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
            selectionArgs[i] = "%." + extensions.get(i);
        }
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED};
        try {
            return context.getContentResolver().query(FILES_URI, projection, selection.toString(), selectionArgs,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }

    private static List<String> getExtensions(int category) {
        switch (category) {
            case CATEGORY_PICTURE:
                return PICTURE;
            case CATEGORY_DOC:
                return DOC;
            case CATEGORY_MUSIC:
                return MUSIC;
            case CATEGORY_ZIP:
                return ZIP;
            case CATEGORY_VIDEO:
                return VIDEO;
            case CATEGORY_APK:
                return APK;
            default:
                return null;
        }
    }

    public String getNameFromFilepath(String filepath) {
        return filepath.substring(filepath.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * Category of a path: 6 for a folder, else by extension; a file of no known kind counts as a
     * document, so it shows the plain file icon.
     */
    public int getTypeFromName(String path) {
        if (new File(path).isDirectory()) {
            return CATEGORY_FOLDER;
        }
        String name = getNameFromFilepath(path);
        int dot = name.lastIndexOf('.');
        String extension = dot == -1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        int[] categories = {CATEGORY_PICTURE, CATEGORY_MUSIC, CATEGORY_ZIP, CATEGORY_VIDEO, CATEGORY_APK};
        for (int category : categories) {
            if (getExtensions(category).contains(extension)) {
                return category;
            }
        }
        return CATEGORY_DOC;
    }

    /**
     * Points the MediaStore row of oldPath (in the table of its type) at newPath after an
     * encrypt or decrypt renamed the file.
     */
    public void updateDB(int type, String oldPath, String newPath) {
        Uri uri;
        switch (type) {
            case CATEGORY_PICTURE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case CATEGORY_MUSIC:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case CATEGORY_VIDEO:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = FILES_URI;
                break;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, getNameFromFilepath(newPath));
        try {
            context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + " = ?", new String[]{oldPath});
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }
}
