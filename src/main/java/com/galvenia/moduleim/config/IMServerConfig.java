/*
 * Carries the server address (ip, port, domain) as public fields, which Build.build() fills by
 * copying whatever the setters stored. The constructor is public and nothing is defaulted or
 * checked.
 */
package com.galvenia.moduleim.config;

public class IMServerConfig {
    public String ip;
    public int port;
    public String domain;

    public static class Build {
        private String ip;
        /**
         * Stays 0 if setPort is never called, and build() copies it unchecked.
         */
        private int port;
        private String domain;

        /**
         * 设置ip
         */
        public Build setIp(String ip) {
            this.ip = ip;
            return this;
        }

        /**
         * 设置端口号
         */
        public Build setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * 设置域名
         */
        public Build setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public IMServerConfig build() {
            IMServerConfig imServerConfig = new IMServerConfig();
            // A null ip or domain passes through as null.
            imServerConfig.ip = ip;
            imServerConfig.port = port;
            imServerConfig.domain = domain;
            return imServerConfig;
        }
    }
}
