/*
 * Manages member tables in a SQLCipher database through raw SQL, one table per caller-supplied
 * name. getCreateTableSql builds the schema, and createTableIfNotExist runs it only when
 * isTableExist finds no table of that name in sqlite_master. Create and drop failures are logged,
 * not thrown, so callers get no signal when either did not happen.
 */
package com.galvenia.moduledatabase.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLiteRawMemberUtil {

    public static final String ROOM_MEMBER_TABLE_PREFIX = "room_member_";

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
        // tableName must not be null because trim runs before this check; an empty or all-space
        // name returns false without querying.
        if (TextUtils.isEmpty(tableName.trim())) {
            return false;
        }
        Cursor cursor = null;
        try {
            // count(*) always yields one row, so moveToNext only fails on error; e.g. an existing
            // "room_member_42" gives count 1 and true.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any exception leaves result false, so a failed lookup reads as a missing table.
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
            // The name goes into the SQL unquoted and without IF EXISTS, so a missing table throws
            // here and is only logged.
            db.execSQL("drop table "+tn);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static String getCreateTableSql(String tn) {
        // IF NOT EXISTS makes a repeated run a no-op rather than an error.
        return "CREATE TABLE IF NOT EXISTS " + tn + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId VARCHAR," +
                "nickName VARCHAR," +
                "role INTEGER" +
                ")";
    }

}
