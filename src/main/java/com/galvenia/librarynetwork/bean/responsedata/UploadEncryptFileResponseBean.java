package com.galvenia.librarynetwork.bean.responsedata;

/**
 * File server answer to an upload: url is where the file can be fetched again, with its p and s
 * values appended as "&p=...&s=...".
 */
public class UploadEncryptFileResponseBean extends BaseResponseBeanB {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
