package com.galvenia.modulesip.datacollection;

/**
 * Body of the report_audio request to URL_SIP: who reports, the call's two numbers, the signature
 * over op + id + ts and the report (content, a CollectInfoBean as JSON).
 */
public class UploadCollectInfoRequestBean {

    private String op;
    private String ts;
    private String id;
    private String from_mob;
    private String to_mob;
    private String sig;
    private String content;

    public UploadCollectInfoRequestBean() {
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom_mob() {
        return from_mob;
    }

    public void setFrom_mob(String from_mob) {
        this.from_mob = from_mob;
    }

    public String getTo_mob() {
        return to_mob;
    }

    public void setTo_mob(String to_mob) {
        this.to_mob = to_mob;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
