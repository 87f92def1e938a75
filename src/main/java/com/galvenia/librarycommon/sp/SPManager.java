/*
 * Preference file names passed to SPUtils; app-level helpers use APP_SP_NAME.
 */
package com.galvenia.librarycommon.sp;

public class SPManager {
    public static String APP_SP_NAME = "app";
    public static String USER_SP_NAME = "user";
}
