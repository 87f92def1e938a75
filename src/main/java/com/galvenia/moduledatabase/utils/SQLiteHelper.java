/*
 * Open helper for one user's encrypted SQLCipher database. The password given to the constructor
 * is used to open the file. On the file's first creation, onCreate builds the ORMLite-mapped
 * tables from their classes and then the search table from raw SQL. The per-conversation tables
 * are not created here.
 */
package com.galvenia.moduledatabase.utils;

import android.content.Context;

import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.NewFriendMessage;

import net.sqlcipher.database.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Open helper of one user's encrypted database. The fixed tables are made on create; the chat,
 * receipt and room-member tables are made per conversation by the DAOs.
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {

    /**
     * onUpgrade is empty, so raising this value alone changes no table in an existing file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The search index over stored messages (see SearchDao). indexNum is 2 for chat history.
     */
    public static final String SEARCH_TABLE = "search_msg";

    /**
     * IF NOT EXISTS makes the statement harmless to run again. _id autoincrements, so deleted ids
     * are not reused.
     */
    private static final String CREATE_SEARCH_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + SEARCH_TABLE
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "packetId VARCHAR," +
            "indexNum INTEGER," +
            "roomFlag INTEGER," +
            "userId VARCHAR," +
            "toTelephone VARCHAR," +
            "content VARCHAR," +
            "nickName VARCHAR," +
            "ibcdomain VARCHAR," +
            "timesend INTEGER," +
            "filepath VARCHAR" +
            ")";

    public SQLiteHelper(Context context, String databaseName, String password) {
        // The password is handed to the SQLCipher helper, which uses it as the key of the file.
        // The null argument passes no cursor factory.
        super(context, databaseName, password, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // The calls run in order and stop at the first SQLException. That exception is only
        // logged, so the tables after the failing one are not created, and open still goes on.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Friend.class);
            TableUtils.createTableIfNotExists(connectionSource, CompanyUser.class);
            TableUtils.createTableIfNotExists(connectionSource, CompanyGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, LocalContact.class);
            TableUtils.createTableIfNotExists(connectionSource, NewFriendMessage.class);
            // The search table is made last, with the SQLCipher database handle rather than the
            // ORMLite connection source.
            database.execSQL(CREATE_SEARCH_TABLE_SQL);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
