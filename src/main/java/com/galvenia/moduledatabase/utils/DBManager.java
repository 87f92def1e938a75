package com.galvenia.moduledatabase.utils;

import android.content.Context;

import com.j256.ormlite.dao.DaoManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.CompanyGroupDao;
import com.galvenia.moduledatabase.dao.CompanyUserDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.dao.SearchDao;

/**
 * Holds the open database of the signed-in user (ModuleDatabaseManager.databaseUserConfig): one
 * file per user id, opened with the user's database password.
 */
public class DBManager {

    /**
     * True while a user's database is open.
     */
    public static boolean isInit;

    private static DBManager instance;

    private SQLiteHelper dbHelper;

    private DBManager(SQLiteHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Opens (creating on first use) the database of the configured user. Returns false when it
     * cannot be opened, e.g. with a wrong password.
     */
    public static synchronized boolean init(Context context) {
        DatabaseUserConfig config = ModuleDatabaseManager.databaseUserConfig;
        SQLiteHelper helper = new SQLiteHelper(context, "mjt_" + config.userId + ".db", config.dbPassword);
        try {
            helper.getWritableDatabase(config.dbPassword);
        } catch (Exception e) {
            Applog.systemOut("------DBManager init failed---- " + e.getMessage());
            LogFinalUtils.logForException(e);
            helper.close();
            return false;
        }
        instance = new DBManager(helper);
        isInit = true;
        return true;
    }

    public static DBManager getInstance() {
        return instance;
    }

    public SQLiteHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Closes the database and drops every DAO singleton, since each holds DAOs on this helper;
     * the next user's DAOs are then built on the next helper.
     */
    public void closeDatabase() {
        ChatMessageDao.close();
        ReceiptMessageDao.close();
        GroupMembersDao.close();
        FriendDao.close();
        NewFriendDao.close();
        LocalContactDao.close();
        CompanyUserDao.close();
        CompanyGroupDao.close();
        SearchDao.close();
        DaoManager.clearCache();
        dbHelper.close();
        synchronized (DBManager.class) {
            if (instance == this) {
                instance = null;
            }
            isInit = false;
        }
    }
}
