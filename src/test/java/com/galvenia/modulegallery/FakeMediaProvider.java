/*
 * Keeps media rows in a static list shared by every instance and every test, so the list has to be
 * emptied with clear between tests. Images and videos are added with addImage and addVideo. query
 * keeps rows whose kind matches the URI path, or all rows for other paths, and returns them in a
 * MatrixCursor in the requested column order. update rewrites the DATA path of each row whose path
 * equals the first selection argument, while getType, insert and delete do nothing.
 */
package com.galvenia.modulegallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store for the tests ("media" authority): rows of images and videos that the
 * images, video and files tables answer with the asked columns. Selections are not evaluated:
 * the images table lists the images, the video table the videos, the files table both.
 */
public class FakeMediaProvider extends ContentProvider {

    /**
     * Each row maps column names to values, plus a kind key, image or video, that query uses for
     * filtering.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<>();

    public static void clear() {
        ROWS.clear();
    }

    /**
     * Returns the current DATA paths in insertion order, so tests can see renames made through
     * update.
     */
    public static List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Map<String, Object> row : ROWS) {
            paths.add((String) row.get(MediaStore.MediaColumns.DATA));
        }
        return paths;
    }

    public static void addImage(int id, String path, int bucketId, String bucketName, long takenMs) {
        Map<String, Object> row = new HashMap<>();
        row.put("kind", "image");
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        row.put(MediaStore.Images.Media.DATE_TAKEN, takenMs);
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so the same moment is stored
        // in both units; for example, takenMs 5000 gives 5.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, takenMs / 1000);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        ROWS.add(row);
    }

    public static void addVideo(int id, String path, int bucketId, String bucketName, long modifiedSeconds) {
        Map<String, Object> row = new HashMap<>();
        row.put("kind", "video");
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.Video.Media.BUCKET_ID, bucketId);
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modifiedSeconds);
        // Every video reports a fixed duration of 3000 ms.
        row.put(MediaStore.Video.Media.DURATION, 3000L);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        ROWS.add(row);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // A path with neither segment, such as the files table, leaves kind null and lets every
        // row through.
        String kind = path.contains("/images/") ? "image" : path.contains("/video/") ? "video" : null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : ROWS) {
            if (kind != null && !kind.equals(row.get("kind"))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The cursor's columns are exactly the projection, so a column a row lacks, such
                // as DURATION for an image, comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : ROWS) {
            // Only the first selection argument is used, compared with the stored path; the
            // selection string is ignored, and with no arguments nothing changes.
            if (selectionArgs != null && selectionArgs[0].equals(row.get(MediaStore.MediaColumns.DATA))) {
                // The new path is taken from the DATA value, and the number of changed rows is
                // returned, as a real update returns it.
                row.put(MediaStore.MediaColumns.DATA, values.getAsString(MediaStore.MediaColumns.DATA));
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
