/*
 * Carries the server address parts and a bind status, built through the nested builder. build()
 * also derives fullUrl from url and port, so later edits to those fields on the built object do
 * not change fullUrl.
 */
package com.galvenia.librarysecurityengine.config;

public class SecurityEngineServerConfig {
    public String url;
    public String port;
    public int bindStatus;
    public String fullUrl;

    private SecurityEngineServerConfig(){}

    public static class Build{
        private String url;
        private String port;
        private int bindStatus;

        public Build setUrl(String url) {
            this.url = url;
            return this;
        }

        public Build setPort(String port) {
            this.port = port;
            return this;
        }

        public Build setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
            return this;
        }

        public SecurityEngineServerConfig build(){
            SecurityEngineServerConfig securityEngineServerConfig = new SecurityEngineServerConfig();
            securityEngineServerConfig.url = url;
            securityEngineServerConfig.port = port;
            securityEngineServerConfig.bindStatus = bindStatus;
            securityEngineServerConfig.fullUrl = "https://" + url + port;
            return securityEngineServerConfig;
        }
    }
}
