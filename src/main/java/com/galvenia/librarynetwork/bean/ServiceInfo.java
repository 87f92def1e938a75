package com.galvenia.librarynetwork.bean;

/**
 * Server settings returned by getServiceInfo and kept as JSON by NetworkUserSpUtil. Accessors keep
 * the underscore spelling of the JSON keys, as in getIm_port. Times are in seconds.
 */
public class ServiceInfo {
    /**
     * Passed to the security engine; 1 means the account is bound to a device.
     */
    private int bind_status;
    /**
     * "v2" selects the sipactV2.php endpoint.
     */
    private String api_version;
    private int im_port;
    private int tigase_port;
    private int free_port;
    /**
     * 1 turns P2P calls on.
     */
    private int p2p_status;
    private String p2p_ip;
    private String p2p_port;
    /**
     * 1 means contacts are uploaded gzip-compressed.
     */
    private int compressed_type;
    /**
     * 1 means the organisation (company) tree is used.
     */
    private int organ_model;
    private int created_at;
    private int clear_his_message_time;
    private int self_destructive_time;

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public String getApi_version() {
        return api_version;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public int getIm_port() {
        return im_port;
    }

    public void setIm_port(int im_port) {
        this.im_port = im_port;
    }

    public int getTigase_port() {
        return tigase_port;
    }

    public void setTigase_port(int tigase_port) {
        this.tigase_port = tigase_port;
    }

    public int getFree_port() {
        return free_port;
    }

    public void setFree_port(int free_port) {
        this.free_port = free_port;
    }

    public int getP2p_status() {
        return p2p_status;
    }

    public void setP2p_status(int p2p_status) {
        this.p2p_status = p2p_status;
    }

    public String getP2p_ip() {
        return p2p_ip;
    }

    public void setP2p_ip(String p2p_ip) {
        this.p2p_ip = p2p_ip;
    }

    public String getP2p_port() {
        return p2p_port;
    }

    public void setP2p_port(String p2p_port) {
        this.p2p_port = p2p_port;
    }

    public int getCompressed_type() {
        return compressed_type;
    }

    public void setCompressed_type(int compressed_type) {
        this.compressed_type = compressed_type;
    }

    public int getOrgan_model() {
        return organ_model;
    }

    public void setOrgan_model(int organ_model) {
        this.organ_model = organ_model;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getClear_his_message_time() {
        return clear_his_message_time;
    }

    public void setClear_his_message_time(int clear_his_message_time) {
        this.clear_his_message_time = clear_his_message_time;
    }

    public int getSelf_destructive_time() {
        return self_destructive_time;
    }

    public void setSelf_destructive_time(int self_destructive_time) {
        this.self_destructive_time = self_destructive_time;
    }
}
