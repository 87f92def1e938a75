package com.galvenia.librarynetwork.bean;

/**
 * One communication domain of a user. domain is the full name (callers keep its first label);
 * version is the domain's key version, empty when the server sends none.
 */
public class UserDomainBean {
    private String domain;
    private String version;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
