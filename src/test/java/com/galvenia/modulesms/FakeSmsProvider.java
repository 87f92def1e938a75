package com.galvenia.modulesms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's SMS store for the tests ("sms" authority): one table of messages; content://sms/
 * is all of them, content://sms/inbox the received ones (type 1). Row ids keep growing over the
 * whole run, as the app remembers the newest id it has read in settings that outlive a test.
 */
public class FakeSmsProvider extends ContentProvider {

    private static int nextId = 1;
    private static long lastDate;
    private static SQLiteDatabase db;

    /** A received message, unread, dated now (a second after the one before); returns its _id. */
    public static int receive(String address, String body) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("address", address);
        values.put("body", body);
        values.put("read", 0);
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1000);
        values.put("date", lastDate);
        Uri uri = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/inbox"), values);
        return (int) ContentUris.parseId(uri);
    }

    /** Drops this test's store. */
    public static void close() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, person TEXT, "
                + "read INTEGER, body TEXT, thread_id INTEGER, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("inbox".equals(uri.getLastPathSegment())) {
            selection = selection == null ? "type=1" : "type=1 AND (" + selection + ")";
        }
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", nextId++);
        // one thread per address, as the telephony provider keeps them
        row.put("thread_id", Math.abs(values.getAsString("address").hashCode()) % 1000);
        long id = db.insert("sms", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
