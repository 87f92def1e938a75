/*
 * Holds the security engine's general settings: a logging switch and log path, whether a CA
 * certificate is used and its file name, and a device id. Instances come only from the nested
 * builder, because the constructor is private. The builder starts with logging off, CA on and
 * "rootbase.cer". build() copies its values into public fields, which stay mutable afterwards.
 */
package com.galvenia.librarysecurityengine.config;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.AppDirUtils;

public class SecurityEngineCommonConfig {
    public boolean openLog;
    public String logPath;
    public boolean useCA;
    public String CAName;
    public String deviceId;

    private SecurityEngineCommonConfig(){}

    /**
     * Each setter returns the same builder, so calls can be chained before build().
     */
    public static class Build {
        private boolean openLog = false;
        private String logPath;
        private boolean useCA = true;
        private String CAName = "rootbase.cer";
        private String deviceId;

        public Build setOpenLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public Build setLogPath(String logPath) {
            this.logPath = logPath;
            return this;
        }

        public Build setUseCA(boolean useCA) {
            this.useCA = useCA;
            return this;
        }

        public Build setCAName(String CAName) {
            this.CAName = CAName;
            return this;
        }

        public Build setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SecurityEngineCommonConfig build() {
            SecurityEngineCommonConfig securityEngineCommonConfig = new SecurityEngineCommonConfig();
            securityEngineCommonConfig.openLog = openLog;
            // If no path was set, the default logs directory is resolved from
            // LibraryCommonManager.appContext at build time, so that context must already be set.
            if (logPath == null) {
                securityEngineCommonConfig.logPath = AppDirUtils.getAppLogsPath(LibraryCommonManager.appContext);
            } else {
                securityEngineCommonConfig.logPath = logPath;
            }
            securityEngineCommonConfig.useCA = useCA;
            // Passing null to setCAName does not clear the name; build() falls back to
            // "rootbase.cer" again.
            if (CAName != null) {
                securityEngineCommonConfig.CAName = CAName;
            } else {
                securityEngineCommonConfig.CAName = "rootbase.cer";
            }

            // deviceId has no default and stays null unless it is set.
            securityEngineCommonConfig.deviceId = deviceId;

            return securityEngineCommonConfig;
        }
    }
}
