/*
 * Helpers that run raw statements on a SQLCipher database for the per-conversation message tables.
 * createTableIfNotExist asks isTableExist first and only then runs the given create statement.
 * Failures are logged and swallowed, so callers get no exception and must check the table if they
 * need it.
 */
package com.galvenia.moduledatabase.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Raw SQL for the per-conversation chat message tables (msg_...), which ORMLite does not create.
 */
public class SQLiteRawUtil {

    public static void createTableIfNotExist(SQLiteDatabase db, String tn, String createTBSQL) {
        // The existence check comes first so the create statement and its log line run only when
        // the table is missing.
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
        // Blank names return false without a query. A null name throws NullPointerException here,
        // because trim is called first.
        if (TextUtils.isEmpty(tableName.trim())) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The name is bound as a parameter. Only objects of type 'table' count, so a view or
            // index with that name does not. SQLite's default = compares case-sensitively, so
            // "MSG_a" and "msg_a" are different.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) yields one row. The result is true only when that count is above zero.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any failure of the query leaves result false. createTableIfNotExist then goes on to
            // try the create statement.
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
            // tn is spliced into the SQL as-is, so it must be a plain table name. Without IF
            // EXISTS, a missing table throws, and that is caught and logged here.
            db.execSQL("drop table "+tn);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * The columns are the persisted fields of ChatMessage, so an ORMLite DAO built on the
     * ChatMessage class config can read and write the table.
     */
    public static String getCreateChatMessageTableSql(String tn) {
        // IF NOT EXISTS lets the statement repeat without error. tn is spliced unquoted, so it
        // must be a plain identifier. Booleans are declared as BOOLEAN, which SQLite stores as
        // integers 0 and 1.
        return "CREATE TABLE IF NOT EXISTS " + tn + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "packetId VARCHAR," +
                "type INTEGER," +
                "timeSend INTEGER," +
                "timeReceive INTEGER," +
                "content VARCHAR," +
                "filePath VARCHAR," +
                "oFilePath VARCHAR," +
                "thumbnail VARCHAR," +
                "thumburl VARCHAR," +
                "thumburlFilePath VARCHAR," +
                "timeLen INTEGER," +
                "fire INTEGER," +
                "needfire INTEGER," +
                "myneedfire INTEGER," +
                "isSend INTEGER," +
                "messageState INTEGER," +
                "isDecrypted INTEGER," +
                "isUpload BOOLEAN," +
                "isRead BOOLEAN," +
                "isDownload INTEGER," +
                "isDelete INTEGER," +
                "isMySend BOOLEAN," +
                "isSyncMessage BOOLEAN," +
                "isEncrypt BOOLEAN," +
                "fromUserId VARCHAR," +
                "fromUserName VARCHAR," +
                "fromUserKey VARCHAR," +
                "toUserKey VARCHAR," +
                "ibcdomain VARCHAR," +
                "ibcversion VARCHAR," +
                "objectId VARCHAR," +
                "imageWidth VARCHAR," +
                "imageHeight VARCHAR," +
                "quoteMessage VARCHAR," +
                "revokedContent VARCHAR" +
                ")";
    }

}
