/*
 * Data holder for a notice: app name, title, content, a launch type, web and intent URIs, a
 * package name and custom content. The documented app_type values match the TYPE_APP and TYPE_WEB
 * constants. The remaining fields are plain strings with getters and setters.
 */
package com.galvenia.librarynetwork.bean;

public class Notice {
    /**
     * TYPE_APP (1) and TYPE_WEB (2) are the two app_type values listed in the field notes below.
     */
    public static final int TYPE_APP = 1;
    public static final int TYPE_WEB = 2;

    /**
     * app_name : app名称
     * app_type : app类型 【1:应用内打开、2:web页面打开】
     * title : 消息标题
     * content : 消息内容
     * web_uri : web页面地址
     * intent_uri : app intent地址
     * package_name : app包名
     * customize : 自定义内容
     */

    private String app_name;
    /**
     * Nothing checks app_type against the two constants: a new Notice holds 0, which matches
     * neither, and setApp_type accepts any int.
     */
    private int app_type;
    private String title;
    private String content;
    /**
     * web_uri and intent_uri are both stored whatever app_type holds; nothing in this class picks
     * one of them.
     */
    private String web_uri;
    private String intent_uri;
    private String package_name;
    private String customize;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getApp_type() {
        return app_type;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public String getWeb_uri() {
        return web_uri;
    }

    public void setWeb_uri(String web_uri) {
        this.web_uri = web_uri;
    }

    public String getIntent_uri() {
        return intent_uri;
    }

    public void setIntent_uri(String intent_uri) {
        this.intent_uri = intent_uri;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getCustomize() {
        return customize;
    }

    public void setCustomize(String customize) {
        this.customize = customize;
    }

    /**
     * Every field is printed, strings inside single quotes, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "Notice{" +
                "app_name='" + app_name + '\'' +
                ", app_type=" + app_type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", web_uri='" + web_uri + '\'' +
                ", intent_uri='" + intent_uri + '\'' +
                ", package_name='" + package_name + '\'' +
                ", customize='" + customize + '\'' +
                '}';
    }
}
