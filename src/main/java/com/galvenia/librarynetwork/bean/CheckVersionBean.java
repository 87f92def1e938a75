package com.galvenia.librarynetwork.bean;

/**
 * The newest app version from the update server. name is the version name; mustupdate "1" means
 * the update cannot be declined; resultDesc lists the changes separated by ';'; url is the APK.
 */
public class CheckVersionBean {
    private String name;
    private String mustupdate;
    private String resultDesc;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMustupdate() {
        return mustupdate;
    }

    public void setMustupdate(String mustupdate) {
        this.mustupdate = mustupdate;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
