package com.velrolor.api;

/**
 * One recipient of a format-preserving encrypted batch: its identity (UTF-8 bytes) and the batch
 * key wrapped for it.
 */
public class RecpBean {

    private byte[] uid;
    private byte[] encKey;

    public RecpBean(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getUid() {
        return uid;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public void setEncKey(byte[] encKey) {
        this.encKey = encKey;
    }
}
