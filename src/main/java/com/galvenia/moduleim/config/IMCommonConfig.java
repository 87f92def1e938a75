/*
 * Holds whether a CA certificate is used and which certificate name to use. Instances come only
 * from Build.build(), because the constructor is private. The builder starts with the flag true
 * and the name "mjtca.pem".
 */
package com.galvenia.moduleim.config;

public class IMCommonConfig {
    public boolean useCA;
    public String CAName;

    private IMCommonConfig() {
    }

    public static class Build {
        /**
         * Defaults to true, so a build() that never calls setUserCA yields useCA true.
         */
        private boolean userCA = true;
        private String CAName = "mjtca.pem";

        /**
         * 设置是否使用CA证书
         */
        public Build setUserCA(boolean userCA) {
            this.userCA = userCA;
            return this;
        }

        /**
         * 设置证书种类
         */
        public Build setCAName(String CAName) {
            this.CAName = CAName;
            return this;
        }

        public IMCommonConfig build() {
            IMCommonConfig imCommonConfig = new IMCommonConfig();
            imCommonConfig.useCA = userCA;
            // A null name passed to setCAName falls back to "mjtca.pem", so a built config never
            // has a null CAName.
            if (CAName != null) {
                imCommonConfig.CAName = CAName;
            } else {
                imCommonConfig.CAName = "mjtca.pem";
            }
            return imCommonConfig;
        }
    }
}
