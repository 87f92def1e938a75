/*
 * Manages message receipt tables in a SQLCipher database through raw SQL. Callers pass a table
 * name: getCreateTableSql builds its schema, and createTableIfNotExist executes that only when
 * isTableExist sees no such table in sqlite_master. Every database error in create, lookup and
 * drop is caught and logged, so none reaches the caller.
 */
package com.galvenia.moduledatabase.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLiteRawReceiptUtil {

    public static final String RECEIPT_MESSAGE_TABLE_PREFIX = "msg_receipt_";

    public static void createTableIfNotExist(SQLiteDatabase db, String tn, String createTBSQL) {
        if (isTableExist(db, tn)) {return;}
        try {
            //创建表
            LogFinalUtils.logForNormal("----createTableIfNotExist-----" + tn);
            db.execSQL(createTBSQL);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        // Null names are not accepted, since trim is called first; blank names return false with
        // no query.
        if (TextUtils.isEmpty(tableName.trim())) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The trimmed name is bound as a parameter and must match exactly; count(*) returns a
            // single row, 0 or 1.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // On failure result stays false, which makes createTableIfNotExist try the create
            // statement anyway.
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    public static void dropTable(SQLiteDatabase db, String tn) {
        try {
            // No IF EXISTS here, so dropping an absent table raises an error that is swallowed
            // after logging.
            db.execSQL("drop table "+tn);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static String getCreateTableSql(String tn) {
        // type, timeSend and packetId are NOT NULL, so inserts must supply all three; userId may
        // be left empty.
        return "CREATE TABLE IF NOT EXISTS " + tn + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL," +
                "timeSend INTEGER NOT NULL," +
                "packetId VARCHAR NOT NULL," +
                "userId VARCHAR" +
                ")";
    }

}
