/*
 * Holds one report of SIP call metrics: time, network type and signal, an MD5 session feature, a
 * MOS value, and the send and receive figures for bytes, packets, lost packets, loss fraction,
 * jitter and round-trip time. Each of the sixteen private fields has one plain getter and setter
 * with no validation, so the ranges given in the field comments are not enforced here. toString
 * lists every field by name and quotes the four string ones.
 */
package com.galvenia.modulesip.datacollection;

/**
 * 上报 sip 相关信息
 */
public class SipInfoBean {

    /** 时间 */
    private String time;
    /** 类型 "wifi" or "mobile" */
    private String net_type;
    /** 信号强度 */
    private String network_db;
    /** md5加密 用户名 */
    private String md5_session_feature;
    /** -1~5 通话前和通话后 */
    private float mos_value;
    /** 接收字节数 */
    private int rx_bytes;
    /** 接收包数 */
    private int rx_packets;
    /** 接收丢包数 */
    private int rx_packets_lost;
    /** 接收丢包率 */
    private float rx_fraction_lost;
    /** 接收抖动时间 （毫秒） */
    private int rx_jitter_ms;
    /** 发送字节数 */
    private int tx_bytes;
    /** 发送包数 */
    private int tx_packets;
    /** 发送丢包数 */
    private int tx_packets_lost;
    /** 发送丢包率 */
    private float tx_fraction_lost;
    /** 发送抖动时间 （毫秒） */
    private int tx_jitter_ms;
    /** 平均延迟 */
    private int tx_rtt_ms;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    /**
     * The signal value is kept as a String, so callers must format the number before setting it.
     */
    public String getNetwork_db() {
        return network_db;
    }

    public void setNetwork_db(String network_db) {
        this.network_db = network_db;
    }

    public String getMd5_session_feature() {
        return md5_session_feature;
    }

    public void setMd5_session_feature(String md5_session_feature) {
        this.md5_session_feature = md5_session_feature;
    }

    /**
     * Byte and packet counts are int, so a caller must keep totals within Integer.MAX_VALUE before
     * setting them.
     */
    public int getRx_bytes() {
        return rx_bytes;
    }

    public void setRx_bytes(int rx_bytes) {
        this.rx_bytes = rx_bytes;
    }

    public int getRx_packets() {
        return rx_packets;
    }

    public void setRx_packets(int rx_packets) {
        this.rx_packets = rx_packets;
    }

    public int getRx_packets_lost() {
        return rx_packets_lost;
    }

    public void setRx_packets_lost(int rx_packets_lost) {
        this.rx_packets_lost = rx_packets_lost;
    }

    public float getRx_fraction_lost() {
        return rx_fraction_lost;
    }

    /**
     * The loss fraction is stored as given; nothing here checks that it lies between 0 and 1.
     */
    public void setRx_fraction_lost(float rx_fraction_lost) {
        this.rx_fraction_lost = rx_fraction_lost;
    }

    public int getRx_jitter_ms() {
        return rx_jitter_ms;
    }

    public void setRx_jitter_ms(int rx_jitter_ms) {
        this.rx_jitter_ms = rx_jitter_ms;
    }

    public int getTx_bytes() {
        return tx_bytes;
    }

    public void setTx_bytes(int tx_bytes) {
        this.tx_bytes = tx_bytes;
    }

    public int getTx_packets() {
        return tx_packets;
    }

    public void setTx_packets(int tx_packets) {
        this.tx_packets = tx_packets;
    }

    public int getTx_packets_lost() {
        return tx_packets_lost;
    }

    public void setTx_packets_lost(int tx_packets_lost) {
        this.tx_packets_lost = tx_packets_lost;
    }

    public float getTx_fraction_lost() {
        return tx_fraction_lost;
    }

    public void setTx_fraction_lost(float tx_fraction_lost) {
        this.tx_fraction_lost = tx_fraction_lost;
    }

    public int getTx_jitter_ms() {
        return tx_jitter_ms;
    }

    public void setTx_jitter_ms(int tx_jitter_ms) {
        this.tx_jitter_ms = tx_jitter_ms;
    }

    /**
     * A round-trip time that was never set reads as 0, the int default.
     */
    public int getTx_rtt_ms() {
        return tx_rtt_ms;
    }

    public void setTx_rtt_ms(int tx_rtt_ms) {
        this.tx_rtt_ms = tx_rtt_ms;
    }

    /**
     * The value is stored without a range check, so figures outside -1 to 5 pass through, and an
     * unset value reads as 0.0.
     */
    public float getMos_value() {
        return mos_value;
    }

    /**
     * The MOS is described as taken before and after the call, but a single field holds it, so a
     * second set replaces the first.
     */
    public void setMos_value(float mos_value) {
        this.mos_value = mos_value;
    }

    @Override
    public String toString() {
        // Null string fields print as 'null' inside the quotes, and numeric fields print their
        // default 0 when never set.
        return "SipInfoBean{" +
                "time='" + time + '\'' +
                ", net_type='" + net_type + '\'' +
                ", network_db='" + network_db + '\'' +
                ", md5_session_feature='" + md5_session_feature + '\'' +
                ", mos_value=" + mos_value +
                ", rx_bytes=" + rx_bytes +
                ", rx_packets=" + rx_packets +
                ", rx_packets_lost=" + rx_packets_lost +
                ", rx_fraction_lost=" + rx_fraction_lost +
                ", rx_jitter_ms=" + rx_jitter_ms +
                ", tx_bytes=" + tx_bytes +
                ", tx_packets=" + tx_packets +
                ", tx_packets_lost=" + tx_packets_lost +
                ", tx_fraction_lost=" + tx_fraction_lost +
                ", tx_jitter_ms=" + tx_jitter_ms +
                ", tx_rtt_ms=" + tx_rtt_ms +
                '}';
    }
}
