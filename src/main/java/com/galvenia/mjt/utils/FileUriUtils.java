/*
 * Dispatch happens in getPath, which tests the scheme and, for document Uris, the authority, in a
 * fixed order so that the first match wins. Only the downloads, media and plain content branches
 * query a provider, and each of them goes through getDataColumn. getDataColumn reads one row of
 * one column and closes its cursor. No state is kept between calls.
 */
package com.galvenia.mjt.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a shared file's Uri into a path on the device: file Uris give their path, document Uris of
 * the external storage, downloads and media providers are resolved by their document id, and other
 * content Uris by the provider's _data column. Null when no path can be found.
 */
public class FileUriUtils {

    public static String getPath(Context context, Uri uri) {
        // The scheme test ignores case, and the path is returned as it stands, without any check
        // that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris also use the content scheme, so they must be matched here first; otherwise
        // they would fall through to the plain _data query on the document Uri itself.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // e.g. "primary:Download/a.pdf"
                String[] split = docId.split(":");
                // Only the primary volume is resolved: "primary:Download/a.pdf" gives the external
                // storage directory + "/Download/a.pdf". Any other volume id, or an id with no
                // part after the colon, gives null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id already holds the path: "raw:/storage/emulated/0/Download/a.pdf"
                // gives "/storage/emulated/0/Download/a.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring("raw:".length());
                }
                Uri contentUri;
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // e.g. "image:1234"
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any type other than image, video or audio is looked up in the general Files
                    // table.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The id part ("1234" from "image:1234") is passed as a selection argument rather
                // than joined into the selection text.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        // Schemes other than file and content, such as http, give null.
        return null;
    }

    /**
     * Asks only for the _data column and reads the first row. It returns null when the query
     * yields no cursor or no rows. If the cursor lacks the column, getColumnIndexOrThrow throws
     * IllegalArgumentException, and that exception reaches the caller. The finally block closes
     * the cursor on every path, the throw included.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
