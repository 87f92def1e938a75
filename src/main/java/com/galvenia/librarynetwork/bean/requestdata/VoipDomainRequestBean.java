/*
 * Mutable pair of string request parameters, paramDomain and paramVersion, each with a plain
 * getter and setter and no checks; both start null.
 */
package com.galvenia.librarynetwork.bean.requestdata;

public class VoipDomainRequestBean {
    private String paramDomain;
    private String paramVersion;

    public String getParamDomain() {
        return paramDomain;
    }

    public void setParamDomain(String paramDomain) {
        this.paramDomain = paramDomain;
    }

    public String getParamVersion() {
        return paramVersion;
    }

    public void setParamVersion(String paramVersion) {
        this.paramVersion = paramVersion;
    }
}
