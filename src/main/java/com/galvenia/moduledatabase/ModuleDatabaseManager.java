/*
 * Holds process-wide state for the database module. initModele runs only on its first call: it
 * limits ORMLite logging to errors and initializes the common library, which supplies the
 * application context that openDatabase later passes to DBManager. openDatabase stores the user
 * config in a public static field that GroupMembersDao reads for the user id and database
 * password. closeDatabase clears the opened flag so a later open runs again.
 */
package com.galvenia.moduledatabase;

import android.content.Context;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduledatabase.utils.DBManager;

public class ModuleDatabaseManager {


    private static boolean isInit;

    public static DatabaseUserConfig databaseUserConfig;
    private static boolean isOpened;

    /**
     * 数据库模块初始化，只执行一次
     * @param context 应用上下文
     */
    public static void initModele(Context context) {

        if (isInit == false) {

            isInit = true;
            System.setProperty("com.j256.ormlite.logger.level", "ERROR");

            LibraryCommonManager.initLibrary(context);

        }
    }


    public static boolean openDatabase(DatabaseUserConfig databaseUserConfig) {
        Applog.info("------openDatabase1---- " + isOpened);
        Applog.systemOut("------openDatabase1---- " + isOpened);
        // Once open, further calls return true and ignore the argument, so the stored config stays
        // the one from the last open; if DBManager.init returns false, the flag stays false and
        // the next call retries.
        if (!isOpened) {
            if (databaseUserConfig == null) {
                throw new NullPointerException("databaseUserConfig null");
            }
            ModuleDatabaseManager.databaseUserConfig = databaseUserConfig;
            isOpened = DBManager.init(LibraryCommonManager.appContext);
            Applog.info("------openDatabase2---- " + isOpened);
            Applog.systemOut("------openDatabase2---- " + isOpened);
            return isOpened;
        } else {
            return true;
        }
    }

    public static void closeDatabase() {
        Applog.systemOut("------closeDatabase--isOpened-- " + isOpened);
        Applog.info("------closeDatabase--isOpened-- " + isOpened);
        if (isOpened) {
            DBManager.getInstance().closeDatabase();
            isOpened = false;
        }
    }

}
