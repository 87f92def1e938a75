/*
 * Builds a MediaStore CursorLoader over the external Files table for one picker tab, and corrects
 * a row's path after a file is renamed. newInstance turns the tab label into a selection on the
 * mime-type column and the sort type into an ORDER BY clause, then the private constructor queries
 * the four projected columns. updateDB rewrites the DATA and DISPLAY_NAME of the row whose DATA
 * matches the old path.
 */
package com.galvenia.filepicker.loader;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.io.File;

/**
 * Reads the files of one picker tab from MediaStore: 图片, 视频 and 音乐 by their mime family,
 * 文档 by the office, pdf and text mime types, any other tab unfiltered.
 */
public class EssMimeTypeLoader extends CursorLoader {

    private static final Uri QUERY_URI = MediaStore.Files.getContentUri("external");
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED};

    /**
     * Each entry is matched by exact equality as one bound argument, so a document that MediaStore
     * stores under any other mime type is not listed.
     */
    private static final String[] DOCUMENT_MIME_TYPES = {
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/pdf",
            "text/plain"};

    private EssMimeTypeLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context, QUERY_URI, PROJECTION, selection, selectionArgs, sortOrder);
    }

    /**
     * sortType as in the path tasks: 0/1 name, 2/3 time, 4/5 size, 6/7 type; odd ones descending.
     */
    public static CursorLoader newInstance(Context context, String fileType, int sortType) {
        String selection = null;
        String[] selectionArgs = null;
        String mimeColumn = MediaStore.Files.FileColumns.MIME_TYPE;
        if ("图片".equals(fileType)) {
            // LIKE with "image/%" matches every mime type that begins with "image/", such as
            // image/png or image/jpeg.
            selection = mimeColumn + " LIKE ?";
            selectionArgs = new String[]{"image/%"};
        } else if ("视频".equals(fileType)) {
            selection = mimeColumn + " LIKE ?";
            selectionArgs = new String[]{"video/%"};
        } else if ("音乐".equals(fileType)) {
            selection = mimeColumn + " LIKE ?";
            selectionArgs = new String[]{"audio/%"};
        } else if ("文档".equals(fileType)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < DOCUMENT_MIME_TYPES.length; i++) {
                // Eight types give eight "MIME_TYPE = ?" terms joined by " OR ", so the
                // placeholder count always equals the length of selectionArgs.
                builder.append(i == 0 ? "" : " OR ").append(mimeColumn).append(" = ?");
            }
            selection = builder.toString();
            selectionArgs = DOCUMENT_MIME_TYPES;
        }
        // Any other label leaves the selection and args null, so the query returns every row of
        // the Files table, folders included.
        return new EssMimeTypeLoader(context, selection, selectionArgs, getSortOrder(sortType));
    }

    private static String getSortOrder(int sortType) {
        String column;
        // Integer division picks the column and the remainder picks the direction: sortType 5
        // gives 5/2 = 2, the SIZE column, and 5%2 = 1, DESC. Values outside 0 to 7 fall to the
        // default: -1 gives 0 and a remainder of -1, so DISPLAY_NAME ASC.
        switch (sortType / 2) {
            case 1:
                column = MediaStore.Files.FileColumns.DATE_MODIFIED;
                break;
            case 2:
                column = MediaStore.Files.FileColumns.SIZE;
                break;
            case 3:
                column = MediaStore.Files.FileColumns.MIME_TYPE;
                break;
            default:
                column = MediaStore.Files.FileColumns.DISPLAY_NAME;
                break;
        }
        return column + (sortType % 2 == 1 ? " DESC" : " ASC");
    }

    /**
     * Points the MediaStore row of oldPath at newPath (after an encrypt or decrypt renamed the
     * file). A failure is only logged: the file itself is already done.
     */
    public static void updateDB(Context context, String oldPath, String newPath) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, newPath);
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, new File(newPath).getName());
            // Only rows whose DATA equals oldPath exactly are changed; the count is 0 when
            // MediaStore has no row for that file.
            int rows = context.getContentResolver().update(QUERY_URI, values, MediaStore.Files.FileColumns.DATA + " = ?", new String[]{oldPath});
            Applog.info("EssMimeTypeLoader updateDB rows:" + rows + " " + oldPath + " -> " + newPath);
        } catch (Exception e) {
            // Any exception from the resolver is logged here and not rethrown to the caller.
            LogFinalUtils.logForException(e);
        }
    }
}
