/*
 * Holds the logged-in User and the password, built by Build. isLogout starts false and has no
 * builder setter, so only direct writes to the public field change it.
 */
package com.galvenia.moduleim.config;

import com.galvenia.libraryeventbus.bean.User;

public class IMUserConfig {
    public User loginUser;
    public String userPassword;
    public boolean isLogout = false;

    public static class Build {

        private User loginUser;
        private String userPassword;


        /**
         * 设置登录的用户信息
         */
        public Build setLoginUser(User loginUser) {
            this.loginUser = loginUser;
            return this;
        }

        /**
         * 设置用户登录密码
         */
        public Build setUserPassword(String userPassword) {
            this.userPassword = userPassword;
            return this;
        }



        public IMUserConfig build() {
            // Each build() returns a new config that holds the same User reference as the builder.
            IMUserConfig imUserConfig = new IMUserConfig();
            imUserConfig.loginUser = loginUser;
            imUserConfig.userPassword = userPassword;
            return imUserConfig;
        }
    }
}
