package com.galvenia.modulesip.pjsip.sip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A SIP account as stored at ACCOUNT_URI: who we are (acc_id, sip:phone@domain), where we register
 * (reg_uri) and route calls (proxy), and the digest credentials.
 */
public class SipProfile {

    public static final Uri ACCOUNT_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts");

    public static final String FIELD_ID = "_id";
    public static final String FIELD_ACC_ID = "acc_id";
    public static final String FIELD_REG_URI = "reg_uri";
    public static final String FIELD_PROXY = "proxy";
    public static final String FIELD_REALM = "realm";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_DATA = "data";

    /**
     * Database id; -1 while the profile is not stored.
     */
    public long id = -1;
    public String acc_id;
    public String reg_uri;
    public String proxy;
    public String realm;
    public String username;
    /**
     * The password.
     */
    public String data;

    public SipProfile() {
    }

    /**
     * Reads the columns present in the cursor's current row.
     */
    public SipProfile(Cursor c) {
        int index = c.getColumnIndex(FIELD_ID);
        if (index >= 0) {
            id = c.getLong(index);
        }
        acc_id = getString(c, FIELD_ACC_ID);
        reg_uri = getString(c, FIELD_REG_URI);
        proxy = getString(c, FIELD_PROXY);
        realm = getString(c, FIELD_REALM);
        username = getString(c, FIELD_USERNAME);
        data = getString(c, FIELD_DATA);
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index >= 0 ? c.getString(index) : null;
    }

    /**
     * The row to store; the id is left out, the provider assigns it.
     */
    public ContentValues getDbContentValues() {
        ContentValues values = new ContentValues();
        values.put(FIELD_ACC_ID, acc_id);
        values.put(FIELD_REG_URI, reg_uri);
        values.put(FIELD_PROXY, proxy);
        values.put(FIELD_REALM, realm);
        values.put(FIELD_USERNAME, username);
        values.put(FIELD_DATA, data);
        return values;
    }

    /**
     * The stored profile with that id, or null.
     */
    public static SipProfile getProfileFromDbId(Context context, long profileId, String[] projection) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_URI, profileId),
                projection, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new SipProfile(c) : null;
        } finally {
            c.close();
        }
    }
}
