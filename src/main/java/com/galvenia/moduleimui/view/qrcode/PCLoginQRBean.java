package com.galvenia.moduleimui.view.qrcode;

/**
 * What the PC client's login QR code holds (JSON): the challenge to confirm and where it came from.
 * Read with fastjson (QRCodeResultActivity) and Gson (MainActivity), so it keeps a no-argument
 * constructor and plain fields with setters.
 */
public class PCLoginQRBean {

    private int ver;
    private String challenge;
    private String app;
    private String url;

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "PCLoginQRBean{ver=" + ver + ", challenge='" + challenge + "', app='" + app + "', url='" + url + "'}";
    }
}
