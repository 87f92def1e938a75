/*
 * Bundles a user's phone, password and domain with a derived groupKey. The nested builder collects
 * the first three, and build() computes the key once, so changing phone afterwards leaves groupKey
 * as it was.
 */
package com.galvenia.librarysecurityengine.config;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarycommon.utils.Md5Util;

public class SecurityEngineUserConfig {
    public String phone;
    public String password;
    public String groupKey;
    public String domain;

    private SecurityEngineUserConfig(){}

    public static class Build{
        private String phone;
        private String password;
        private String domain;
        public Build setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Build setPassword(String password) {
            this.password = password;
            return this;
        }

        public Build setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public SecurityEngineUserConfig build(){
            SecurityEngineUserConfig securityEngineUserConfig = new SecurityEngineUserConfig();
            securityEngineUserConfig.phone = phone;
            securityEngineUserConfig.password = password;
            // groupKey is the MD5 of the phone followed by the device id read from
            // LibraryCommonManager.appContext, so phone "123" with id "abc" hashes "123abc". A
            // null phone is concatenated as the text "null".
            securityEngineUserConfig.groupKey = Md5Util.toMD5(phone + DeviceInfoUtil.getDeviceId(LibraryCommonManager.appContext));
            securityEngineUserConfig.domain = domain;
            return securityEngineUserConfig;
        }
    }
}
