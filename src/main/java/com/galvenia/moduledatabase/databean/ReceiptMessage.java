package com.galvenia.moduledatabase.databean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvenia.moduledatabase.dao.ReceiptMessageDaoImpl;

/**
 * Reads and writes go through ReceiptMessageDaoImpl.
 */
@DatabaseTable(daoClass = ReceiptMessageDaoImpl.class)
public class ReceiptMessage {
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * canBeNull only constrains packetId here, since type and timeSend are primitives and always
     * hold a value.
     */
    @DatabaseField(canBeNull = false)
    protected String packetId;
    @DatabaseField(canBeNull = false)
    protected int type;
    @DatabaseField(canBeNull = false)
    protected int timeSend;

    /**
     * 消息接收或者发送者的Id
     */
    @DatabaseField
    private String userId;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public ReceiptMessage() {

    }

    /**
     * _id stays 0 so the database can generate it on insert.
     */
    public ReceiptMessage(String packetId, int type, int timeSend, String userId) {
        this.packetId = packetId;
        this.type = type;
        this.timeSend = timeSend;
        this.userId = userId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public int getTimeSend() {
        return timeSend;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }
}
