package com.galvenia.librarynetwork.bean;

/**
 * The VoIP server address of a domain, from the parametric centre. port keeps its leading colon,
 * as the stored user port does.
 */
public class DomainInfo {
    private String ip;
    private String port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
