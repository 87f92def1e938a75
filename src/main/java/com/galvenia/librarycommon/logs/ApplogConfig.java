/*
 * Holds the settings that Applog reads on every call: switches for file logging and console echo,
 * a numeric level and the log directory. Instances come only from Build, whose defaults turn both
 * switches off and use LEVEL_NORMAL.
 */
package com.galvenia.librarycommon.logs;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;

public class ApplogConfig {
    public boolean openFileLog; // 是否打开保存日志到文件
    public boolean openSystemOut; // 是否打开保存日志到控制台(调试过程打开)
    public int applogLevel; // 输出日志级别
    public String filePath; // 文件保存的地址

    /**
     * Private, so only Build can create instances.
     */
    private ApplogConfig(){
    }

    public static class Build{
        private boolean openFileLog = false;
        private boolean openSystemOut = false;
        private String filePath;
        private int applogLevel = ApplogLevel.LEVEL_NORMAL;

        public Build setOpenFileLog(boolean openFileLog) {
            this.openFileLog = openFileLog;
            return this;
        }
        public Build setOpenSystemOut(boolean openSystemOut) {
            this.openSystemOut = openSystemOut;
            return this;
        }

        public Build setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Build setApplogLevel(int applogLevel) {
            this.applogLevel = applogLevel;
            return this;
        }

        public ApplogConfig build(){
            ApplogConfig applogConfig = new ApplogConfig();
            applogConfig.openFileLog = openFileLog;
            applogConfig.openSystemOut = openSystemOut;
            applogConfig.applogLevel = applogLevel;
            // TextUtils.isEmpty is true for both null and "", so an unset or empty path falls back
            // to the logs directory from AppDirUtils, which reads LibraryCommonManager.appContext
            // at build time.
            if(TextUtils.isEmpty(filePath)){
                applogConfig.filePath = AppDirUtils.getAppLogsPath(LibraryCommonManager.appContext);
            }else{
                applogConfig.filePath = filePath;
            }
            return applogConfig;
        }
    }
}
