/*
 * Holds one call's quality report as plain fields with getters and setters, for fastjson to write
 * as JSON. fastjson names each key after its getter, so getOs_version writes "os_version" and the
 * underscored names are the keys sent. By its default, string fields left null are left out, while
 * jitter and rtt always appear, as 0 if never set. datas holds the sample objects in memory and
 * its annotation keeps it out of the JSON; the samples travel only as the string in list.
 */
package com.galvenia.modulesip.datacollection;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * Quality report of one call (op report_audio): device, network and times, the averages over the
 * samples and, in list, the samples themselves as JSON. Serialised with fastjson through the getters.
 */
public class CollectInfoBean {

    private String model;
    private String os;
    private String os_version;
    private String app_version;
    private String net_company;
    private String connected_at;
    private String hungup_at;
    private String address;
    /**
     * Already-serialised JSON text of the samples, so it is sent as one string value, not a nested
     * array.
     */
    private String list;
    private String loss;
    private String mos;
    /**
     * Kept as ints, unlike loss and mos, so these serialise as JSON numbers rather than strings.
     */
    private int jitter;
    private int rtt;
    private String type;
    private String status;
    private String code;
    /**
     * Null until setDatas is called; getDatas returns this same list object.
     */
    private ArrayList<SipInfoBean> datas;

    public CollectInfoBean() {
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getNet_company() {
        return net_company;
    }

    public void setNet_company(String net_company) {
        this.net_company = net_company;
    }

    public String getConnected_at() {
        return connected_at;
    }

    public void setConnected_at(String connected_at) {
        this.connected_at = connected_at;
    }

    public String getHungup_at() {
        return hungup_at;
    }

    public void setHungup_at(String hungup_at) {
        this.hungup_at = hungup_at;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the text exactly as set; nothing in this class builds it from datas, so the caller
     * fills both.
     */
    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getLoss() {
        return loss;
    }

    public void setLoss(String loss) {
        this.loss = loss;
    }

    public String getMos() {
        return mos;
    }

    public void setMos(String mos) {
        this.mos = mos;
    }

    public int getJitter() {
        return jitter;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The samples while they are collected; they are sent as list, not again under this name.
     */
    @JSONField(serialize = false)
    public ArrayList<SipInfoBean> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<SipInfoBean> datas) {
        this.datas = datas;
    }
}
