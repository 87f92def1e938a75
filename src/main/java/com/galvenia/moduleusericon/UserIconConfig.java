/*
 * Holds the avatar base URL, the domain that has avatars, and the error and default image
 * resources; instances come only from Build, since the constructor is private.
 */
package com.galvenia.moduleusericon;

public class UserIconConfig {
    public String icon_url;
    public String default_domain;
    public int error_img;
    public int default_img;

    private UserIconConfig() {
    }

    public static class Build {
        private String icon_url;
        private String default_domain;
        private int error_img;
        private int default_img;

        public Build setIcon_url(String url){
            icon_url=url;
            return this;
        }

        public Build setDefault_domain(String doamin){
            default_domain=doamin;
            return this;
        }

        /**
         * Returns nothing, unlike the URL and domain setters, so it cannot be chained.
         */
        public void setError_img(int img) {
            error_img = img;
        }

        public void setDefault_img(int img) {
            default_img = img;

        }

        public UserIconConfig build() {
            UserIconConfig config=new UserIconConfig();
            config.icon_url=icon_url;
            config.default_domain=default_domain;

            // Zero means unset, so either image falls back to R.drawable.icon_head.
            if(error_img==0){
                config.error_img= R.drawable.icon_head;
            }else{
                config.error_img=error_img;
            }

            if(default_img==0){
                config.default_img= R.drawable.icon_head;
            }else{
                config.default_img=default_img;
            }

            return config;
        }
    }
}
