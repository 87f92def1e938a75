/*
 * Carries the per-user values the database module needs. Instances come from the nested Build
 * class, whose build() copies the four settable values and derives ibcDomain from domain.
 */
package com.galvenia.moduledatabase.config;

public class DatabaseUserConfig {
    public String phone;
    public String domain;
    public String userId;
    public String ibcDomain;
    public String dbPassword;

    /**
     * Being private, the constructor leaves Build.build() as the only way to create an instance.
     */
    private DatabaseUserConfig() {
    }


    public static class Build {
        private String phone;
        private String domain;
        private String dbPassword;
        private String userId;

        public Build setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Build setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Build setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Build setDbPassword(String dbPassword) {
            this.dbPassword = dbPassword;
            return this;
        }

        public DatabaseUserConfig build() {

            DatabaseUserConfig databaseUserConfig = new DatabaseUserConfig();
            databaseUserConfig.phone = phone;
            databaseUserConfig.domain = domain;
            databaseUserConfig.dbPassword = dbPassword;
            databaseUserConfig.userId = userId;
            // ibcDomain has no setter; it is domain plus a fixed suffix, so "a.com" gives
            // "a.com.ibc.example", and a null domain gives "null.ibc.example" through string
            // concatenation.
            databaseUserConfig.ibcDomain = domain + ".ibc.example";
            return databaseUserConfig;
        }

    }
}
