/*
 * Sets up application logging for a single build variant. init switches on a fixed constant and
 * calls one of nineteen private initializers. Each initializer builds an ApplogConfig for Applog,
 * then initialises LogFinalUtils with the app's log directory from AppDirUtils. The initializers
 * differ only in three booleans: file logging, system output and the flag passed to LogFinalUtils.
 * Level 10 and a null file path are the same in all of them.
 */
package com.galvenia.mjt.appmanager;

import android.content.Context;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.ApplogConfig;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.AppDirUtils;

public class ApplogConfigManager {

    public static void init(Context context) {
        // The switch value is the constant 100, so only case 100 runs and init always calls
        // initMJT. Choosing another setup means changing this constant; a value with no case, such
        // as 112 or anything outside 100–119, leaves logging unconfigured.
        switch (100) {
            case 101:
                initXGT(context);
                break;
            case 102:
                initXYT(context);
                break;
            case 103:
                initGKW(context);
                break;
            case 104:
                initZCAH(context);
                break;
            case 100:
                initMJT(context);
                break;
            case 105:
                initJMT(context);
                break;
            case 106:
                initQH1H(context);
                break;
            case 107:
                initETH(context);
                break;
            case 108:
                initXJT(context);
                break;
            case 109:
                initTYT(context);
                break;
            case 110:
                initHBSLT(context);
                break;
            case 111:
                initSXWZW(context);
                break;
            case 113:
                initYDAQ(context);
                break;
            case 114:
                initSXMJT(context);
                break;
            case 115:
                initSJMJT(context);
                break;
            case 116:
                initJYMJT(context);
                break;
            case 117:
                initHXJWMJT(context);
                break;
            case 118:
                initNXDXWMJT(context);
                break;
            case 119:
                initZsyMjt(context);
                break;
            default:
                break;
        }
    }

    private static void initZsyMjt(Context context) {
        // The only setup that also writes to system output; file logging on and LogFinalUtils flag
        // true.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(true)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initMJT(Context context) {
        // The setup actually selected: file logging on, system output off, LogFinalUtils flag
        // true. AppManager.init calls this after initModules, so module initialisation runs before
        // this config is applied.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initXGT(Context context) {
        // Same as initMJT except that LogFinalUtils receives false instead of true.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initXYT(Context context) {
        // File logging off and LogFinalUtils flag false, the combination shared with initXJT and
        // initTYT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(false)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initGKW(Context context) {
        // Identical settings to initXGT: file logging on, system output off, LogFinalUtils flag
        // false.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initZCAH(Context context) {
        // Identical settings to initXGT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initJMT(Context context) {
        // Identical settings to initXGT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initQH1H(Context context) {
        // Identical settings to initXGT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initETH(Context context) {
        // Identical settings to initXGT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initXJT(Context context) {
        // Identical settings to initXYT: both file logging and the LogFinalUtils flag are off.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(false)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initTYT(Context context) {
        // Identical settings to initXYT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(false)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initHBSLT(Context context) {
        // Identical settings to initXGT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(false, AppDirUtils.getAppLogsPath(context));
    }

    private static void initSXWZW(Context context) {
        // Identical settings to initMJT: file logging on, system output off, LogFinalUtils flag
        // true.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initYDAQ(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initSXMJT(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initSJMJT(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initHXJWMJT(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initNXDXWMJT(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }

    private static void initJYMJT(Context context) {
        // Identical settings to initMJT.
        Applog.init(new ApplogConfig.Build().setOpenFileLog(true)
                .setOpenSystemOut(false)
                .setApplogLevel(10)
                .setFilePath(null)
                .build());
        LogFinalUtils.init(true, AppDirUtils.getAppLogsPath(context));
    }
}
