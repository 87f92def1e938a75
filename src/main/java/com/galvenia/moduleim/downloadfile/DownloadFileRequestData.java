package com.galvenia.moduleim.downloadfile;

/**
 * The JSON body of an encrypted-file download request: {p, s, user_id, local_time, hash}, where p
 * and s come from the file's url and hash = SHA(user_id + local_time + token).
 */
public class DownloadFileRequestData {
    private String p;
    private String s;
    private String user_id;
    private String local_time;
    private String hash;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLocal_time() {
        return local_time;
    }

    public void setLocal_time(String local_time) {
        this.local_time = local_time;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
