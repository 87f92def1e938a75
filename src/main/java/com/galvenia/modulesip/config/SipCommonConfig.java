/*
 * Holds module-wide SIP settings: logging on or off and the log folder, CA use and the certificate
 * file name, and whether incoming numbers are saved to the system call log. The constructor is
 * private, so instances come only from the nested builder. build fills gaps itself: a missing log
 * path becomes the app logs directory, and a null CA name becomes the default file name.
 */
package com.galvenia.modulesip.config;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;

public class SipCommonConfig {

    public boolean openLog;
    public String logPath;
    public boolean useCA;
    public String CAName;
    /** 来电的号码是不是要存到手机的系统通话记录里 */
    public boolean saveCallLogs;

    private SipCommonConfig(){};

    public static class Build{
        /** sip库 日志文件夹*/
        private String logPath;
        private boolean openLog = false;
        private boolean userCA = true;
        private boolean saveCallLogs = false;
        private String CAName = "mjtca.pem";

        public Build setOpenLog(boolean openLog){
            this.openLog = openLog;
            return  this;
        }

        public Build setLogPath(String logPath){
            this.logPath = logPath;
            return this;
        }

        public Build setUserCA(boolean useCA){
            this.userCA = useCA;
            return this;
        }

        public Build setCAName(String caName){
            this.CAName = caName;
            return this;
        }

        public Build setSaveCallLogs(boolean saveCallLogs){
            this.saveCallLogs = saveCallLogs;
            return  this;
        }

        /**
         * Unless set, openLog is false, useCA is true and saveCallLogs is false.
         */
        public SipCommonConfig build(){
            SipCommonConfig config = new SipCommonConfig();
            config.openLog = openLog;
            // A null log path is resolved through the application context at build time, so
            // LibraryCommonManager.appContext must already be set.
            if(logPath == null)
                config.logPath = AppDirUtils.getAppLogsPath(LibraryCommonManager.appContext);
            else
                config.logPath = logPath;
            config.useCA = userCA;
            // setCAName(null) falls back to the default, so CAName is never null after build.
            if(CAName != null){
                config.CAName = CAName;
            }else {
                config.CAName = "mjtca.pem";
            }
            config.saveCallLogs = saveCallLogs;
            return config;
        }
    }
}
