/*
 * Carries the two settings HttpsClient reads when it builds its default client: whether to use a
 * named CA file, and that file's name. Instances come only from Build, since the constructor is
 * private.
 */
package com.galvenia.librarynetwork.config;

public class NetworkCommonConfig {
    public boolean userCA;// 判断是否使用信任证书
    public String CAName;// 信任证书名称（包括证书后缀名）

    private NetworkCommonConfig(){}

    public static class Build{
        private boolean userCA = true;
        private String CAName = "mjtca.pem";


        public Build setUserCA(boolean userCA) {
            this.userCA = userCA;
            return this;
        }

        public Build setCAName(String CAName) {
            this.CAName = CAName;
            return this;
        }

        /**
         * userCA defaults to true; a null CAName falls back to the default file name, so a built
         * config never has a null CAName.
         */
        public NetworkCommonConfig build(){
            NetworkCommonConfig networkCommonConfig = new NetworkCommonConfig();
            networkCommonConfig.userCA = userCA;
            if (CAName != null){
                networkCommonConfig.CAName = CAName;
            }else {
                networkCommonConfig.CAName = "mjtca.pem";

            }
            return networkCommonConfig;
        }
    }

}
