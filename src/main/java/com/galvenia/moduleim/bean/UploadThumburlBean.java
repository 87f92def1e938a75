/*
 * Carries the parameters for a thumbnail upload: phone, target user, an optional recipient, a
 * group flag, domain data, a type and two paths. Most fields are public and can be set directly.
 * filePath is private and reachable only through its accessors.
 */
package com.galvenia.moduleim.bean;

public class UploadThumburlBean {
    private String filePath;
    public String phone;
    public String toUserId;
    public String recipient;
    public boolean isGroupChat;
    public String thumburlPath;
    public int type;
    public String ibcDomain; // OLYM domain or AMPP domain
    public String ibcVersion;

    /**
     * Short form for uploads without a recipient or domain data; it passes null for recipient,
     * ibcDomain and ibcVersion. type stays 0 and both paths stay null until their setters run.
     */
    public UploadThumburlBean(String phone, String toUserId, boolean isGroupChat) {
        this(phone, toUserId, null, isGroupChat, null, null);
    }

    public UploadThumburlBean(String phone, String toUserId, String recipient, boolean isGroupChat, String ibcDomain, String ibcVersion) {
        this.phone = phone;
        this.toUserId = toUserId;
        this.recipient = recipient;
        this.isGroupChat = isGroupChat;
        this.ibcDomain = ibcDomain;
        this.ibcVersion = ibcVersion;

    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setThumburlPath(String thumburlPath) {
        this.thumburlPath = thumburlPath;
    }

    public String getThumburlPath() {
        return thumburlPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
