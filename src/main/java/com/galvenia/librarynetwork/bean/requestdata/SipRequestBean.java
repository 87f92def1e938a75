/*
 * Mutable holder for one request's parameters: twenty-three private fields, most with a plain
 * getter and setter, plus a toString that prints them all in declaration order. There is no
 * constructor, so a new instance starts with every field null until setters fill it in.
 */
package com.galvenia.librarynetwork.bean.requestdata;

public class SipRequestBean {
    /**
     * String fields keep their values as text with no parsing or checks, and each setter accepts
     * any string, null or empty included.
     */
    private String op;
    private String id;
    private String ts;
    private String alg;
    private String sig;
    private String localid;
    private String user;
    private String rid;
    private String groupid;
    private String jid;
    private String memberIds;
    /**
     * Integer rather than int, so an unset value stays null; a caller that unboxes it to int gets
     * a NullPointerException when nothing was set.
     */
    private Integer compressed;

    /**
     * Underscored names carry into the accessor names (getOs_number, setOs_number), so JavaBeans
     * introspection sees the property as os_number, matching the field name.
     */
    private String os_number;
    private String os_token;
    private String os_timestamp;
    private String os_type;
    /**
     * ver, type and page are boxed like compressed and follow the same null-when-unset rule.
     */
    private Integer ver;
    private Integer type;
    private String challenge;
    private String did;
    private String resp;
    private Integer page;
    /**
     * Written through setData_compressed; within this class it is read only by toString, because
     * there is no matching getter.
     */
    private Integer data_compressed;

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getAlg() {
        return alg;
    }

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getOs_number() {
        return os_number;
    }

    public void setOs_number(String os_number) {
        this.os_number = os_number;
    }

    public String getOs_token() {
        return os_token;
    }

    public void setOs_token(String os_token) {
        this.os_token = os_token;
    }

    public String getOs_timestamp() {
        return os_timestamp;
    }

    public void setOs_timestamp(String os_timestamp) {
        this.os_timestamp = os_timestamp;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(String memberIds) {
        this.memberIds = memberIds;
    }

    public Integer getCompressed() {
        return compressed;
    }

    public void setCompressed(Integer compressed) {
        this.compressed = compressed;
    }

    public Integer getVer() {
        return ver;
    }

    public void setVer(Integer ver) {
        this.ver = ver;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public void setData_compressed(Integer data_compressed) {
        this.data_compressed = data_compressed;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    /**
     * Builds one line with every field in declaration order. String values are wrapped in single
     * quotes, Integer values are not, and null prints as the word null. For example, with only op
     * set to "a", the output starts SipRequestBean{op='a', id='null', and later shows
     * compressed=null. Quotes inside a value are not escaped.
     */
    @Override
    public String toString() {
        return "SipRequestBean{" +
                "op='" + op + '\'' +
                ", id='" + id + '\'' +
                ", ts='" + ts + '\'' +
                ", alg='" + alg + '\'' +
                ", sig='" + sig + '\'' +
                ", localid='" + localid + '\'' +
                ", user='" + user + '\'' +
                ", rid='" + rid + '\'' +
                ", groupid='" + groupid + '\'' +
                ", jid='" + jid + '\'' +
                ", memberIds='" + memberIds + '\'' +
                ", compressed=" + compressed +
                ", os_number='" + os_number + '\'' +
                ", os_token='" + os_token + '\'' +
                ", os_timestamp='" + os_timestamp + '\'' +
                ", os_type='" + os_type + '\'' +
                ", ver=" + ver +
                ", type=" + type +
                ", challenge='" + challenge + '\'' +
                ", did='" + did + '\'' +
                ", resp='" + resp + '\'' +
                ", page=" + page +
                ", data_compressed=" + data_compressed +
                '}';
    }
}
