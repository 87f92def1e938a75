package com.galvenia.moduleim.bean;

/**
 * A system message pushed by the server (sender 10005): its content is this JSON object, with a
 * title, an HTML body and an optional link.
 */
public class SystemMessageBean {
    public String title;
    private String body;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "SystemMessageBean{" + "title='" + title + '\'' + ", body='" + body + '\'' + ", url='" + url + '\'' + '}';
    }
}
