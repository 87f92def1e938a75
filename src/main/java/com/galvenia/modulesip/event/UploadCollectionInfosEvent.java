/*
 * Groups four values into one event posted through EventBusUtil: whether the call was incoming, a
 * phone string, whether the hangup was local, and an integer code. The constructor requires all
 * four, and every field has a setter, so holders of the object can change its values after
 * construction.
 */
package com.galvenia.modulesip.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * 上传采集信息
 */
public class UploadCollectionInfosEvent {
    private boolean isIncoming;
    private String phone;
    private boolean isSelfHangeup;
    private int code;

    public UploadCollectionInfosEvent(boolean isIncoming, String phone, boolean isSelfHangeup, int code) {
        this.isIncoming = isIncoming;
        this.phone = phone;
        this.isSelfHangeup = isSelfHangeup;
        this.code = code;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    /**
     * The setter names drop the "is" prefix but write the same fields that the is-getters read.
     */
    public void setIncoming(boolean incoming) {
        isIncoming = incoming;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSelfHangeup() {
        return isSelfHangeup;
    }

    public void setSelfHangeup(boolean selfHangeup) {
        isSelfHangeup = selfHangeup;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public static void post(UploadCollectionInfosEvent event) {
        EventBusUtil.post(event);
    }
}
