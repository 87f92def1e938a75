/*
 * Carries the SIP account's domain, phone and password. The builder copies the values as given,
 * nulls included, and logs all three with the password masked.
 */
package com.galvenia.modulesip.config;

import com.galvenia.librarycommon.logs.Applog;

public class SipUserConfig {
    public String domain;
    public String phone;
    public String password;

    private SipUserConfig(){}

    public static class Build{
        private String domain;
        private String phone;
        private String password;

        public Build setPhone(String phone){
            this.phone = phone;
            return this;
        }

        public Build setPassword(String password){
            this.password = password;
            return this;
        }

        public Build setDomain(String domain){
            this.domain = domain;
            return this;
        }

        public SipUserConfig build(){
            SipUserConfig config = new SipUserConfig();
            config.domain = this.domain;
            config.password = this.password;
            config.phone = this.phone;
            Applog.systemOut("------domain---- " + this.domain);
            // Both a null and an empty password log as "empty"; any other value logs as ***, so
            // the secret never reaches the log.
            Applog.systemOut("------password---- " + (this.password == null || this.password.isEmpty() ? "empty" : "***"));
            Applog.systemOut("------phone---- " + this.phone);
            return config;
        }
    }
}
