/*
 * Serves two SQLite tables, calllogs and accounts, through a ContentProvider. URI_MATCHER matches
 * each request's URI, and Target turns it into a table name, the table's public URI and a
 * selection; a row URI (/#) adds an _id condition. query registers the cursor on the table URI,
 * and insert, delete and update notify that URI. So any change to a table refreshes every open
 * cursor on it, whether it was opened for the whole table or for one row.
 */
package com.galvenia.modulesip.pjsip.sip.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SIP module's store, at SipManager.AUTHORITY: the call log (SipManager.CALLLOG_URI) and the
 * SIP accounts (SipProfile.ACCOUNT_URI), each also reachable by row (/#). Every change notifies
 * observers of the table's URI.
 */
public class DBProvider extends ContentProvider {

    /**
     * Every column of the accounts table, in the order onCreate makes them; passing it as the
     * projection reads a whole SipProfile.
     */
    public static final String[] ACCOUNT_FULL_PROJECTION = {
            SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI,
            SipProfile.FIELD_PROXY, SipProfile.FIELD_REALM, SipProfile.FIELD_USERNAME, SipProfile.FIELD_DATA
    };

    private static final String DATABASE_NAME = "sip.db";
    /**
     * SQLiteOpenHelper calls onCreate when no database exists, and onUpgrade when the stored
     * version is lower than this one.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CALLLOGS_TABLE = "calllogs";
    private static final String ACCOUNTS_TABLE = "accounts";

    /**
     * Codes URI_MATCHER returns. A table and its row form map to the same table in Target, but
     * differ in whether an id is added.
     */
    private static final int CALLLOGS = 1;
    private static final int CALLLOGS_ID = 2;
    private static final int ACCOUNTS = 3;
    private static final int ACCOUNTS_ID = 4;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The /# patterns match only a numeric last segment, so calllogs/abc matches nothing and
        // is refused as unknown.
        URI_MATCHER.addURI(SipManager.AUTHORITY, CALLLOGS_TABLE, CALLLOGS);
        URI_MATCHER.addURI(SipManager.AUTHORITY, CALLLOGS_TABLE + "/#", CALLLOGS_ID);
        URI_MATCHER.addURI(SipManager.AUTHORITY, ACCOUNTS_TABLE, ACCOUNTS);
        URI_MATCHER.addURI(SipManager.AUTHORITY, ACCOUNTS_TABLE + "/#", ACCOUNTS_ID);
    }

    private DatabaseHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The call log columns follow SipManager.CALLLOG_URI's description. AUTOINCREMENT
            // keeps the ids of deleted rows from being handed out again.
            db.execSQL("CREATE TABLE " + CALLLOGS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                    + "numberlabel TEXT, numbertype INTEGER, duration INTEGER, date INTEGER, new INTEGER, "
                    + "number TEXT, type INTEGER, account_id INTEGER)");
            // Column names come from SipProfile's constants, so getDbContentValues and
            // SipProfile's Cursor constructor use the same names.
            db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SipProfile.FIELD_ACC_ID + " TEXT, "
                    + SipProfile.FIELD_REG_URI + " TEXT, " + SipProfile.FIELD_PROXY + " TEXT, "
                    + SipProfile.FIELD_REALM + " TEXT, " + SipProfile.FIELD_USERNAME + " TEXT, "
                    + SipProfile.FIELD_DATA + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file; the first getReadableDatabase or
        // getWritableDatabase call creates or opens it.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // dir types are for whole tables and item types for one row; anything else throws
        // IllegalArgumentException.
        switch (URI_MATCHER.match(uri)) {
            case CALLLOGS:
                return "vnd.android.cursor.dir/vnd.galvenia.sip.calllog";
            case CALLLOGS_ID:
                return "vnd.android.cursor.item/vnd.galvenia.sip.calllog";
            case ACCOUNTS:
                return "vnd.android.cursor.dir/vnd.galvenia.sip.account";
            case ACCOUNTS_ID:
                return "vnd.android.cursor.item/vnd.galvenia.sip.account";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri, selection, selectionArgs);
        Cursor c = helper.getReadableDatabase().query(target.table, projection, target.selection, target.selectionArgs,
                null, null, sortOrder);
        // Registering the table URI rather than the request URI makes row cursors refresh too when
        // another row changes.
        c.setNotificationUri(getContext().getContentResolver(), target.tableUri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        // Only table URIs take inserts, since the database assigns the id; a row URI here throws.
        if (match != CALLLOGS && match != ACCOUNTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Target target = new Target(uri, null, null);
        long rowId = helper.getWritableDatabase().insert(target.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no change is
        // notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(target.tableUri, null);
        return ContentUris.withAppendedId(target.tableUri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(target.table, target.selection, target.selectionArgs);
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(target.tableUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(target.table, values, target.selection, target.selectionArgs);
        getContext().getContentResolver().notifyChange(target.tableUri, null);
        return count;
    }

    /**
     * The table a URI names, with a row URI's id added to the selection as a parameter.
     */
    private static class Target {
        final String table;
        final Uri tableUri;
        final String selection;
        final String[] selectionArgs;

        Target(Uri uri, String selection, String[] selectionArgs) {
            int match = URI_MATCHER.match(uri);
            switch (match) {
                case CALLLOGS:
                case CALLLOGS_ID:
                    table = CALLLOGS_TABLE;
                    tableUri = SipManager.CALLLOG_URI;
                    break;
                case ACCOUNTS:
                case ACCOUNTS_ID:
                    table = ACCOUNTS_TABLE;
                    tableUri = SipProfile.ACCOUNT_URI;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            if (match == CALLLOGS_ID || match == ACCOUNTS_ID) {
                String idSelection = "_id=?";
                // Example: accounts/5 with selection "realm=?" and args ["x"] becomes "_id=? AND
                // (realm=?)" with args ["5", "x"]. The id goes first because its placeholder does.
                // The parentheses keep an OR in the caller's selection inside the condition.
                this.selection = TextUtils.isEmpty(selection) ? idSelection : idSelection + " AND (" + selection + ")";
                List<String> args = new ArrayList<>();
                args.add(uri.getLastPathSegment());
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                this.selectionArgs = args.toArray(new String[0]);
            } else {
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            }
        }
    }
}
