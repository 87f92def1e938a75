/*
 * Plain data holder for one message record, with fields for the sender, the text, a packet and
 * room marker, a file path and a position index. It has no logic beyond paired getters and setters
 * that store and return each field unchanged, so any checking of values is left to the code that
 * fills it. All int fields start at zero and all String fields at null until set.
 */
package com.galvenia.libraryeventbus.bean;

public class SearchBean {
    /**
     * ID
     */
    private int _id;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 用户昵称
     */
    private String nickName;
    /**
     * Has no descriptive comment, so its meaning rests on how callers fill it.
     */
    private String toTelephone;
    /**
     * 消息
     */
    private String content;

    /**
     * 包ID
     */
    private String packetId;

    /**
     * 房间标志
     */
    private int roomFlag;

    /**
     * 域
     */
    private String ibcdomain;

    /**
     * Held as an int, so it starts at zero when never set.
     */
    private int timesend;

    /**
     * 数量
     */
    private String count;
    /**
     * 当前索引
     */
    private int indexNum;

    /**
     * 文件路径
     */
    private String filepath;

    /**
     * The accessor names keep the leading underscore of the field.
     */
    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToTelephone() {
        return toTelephone;
    }

    public void setToTelephone(String toTelephone) {
        this.toTelephone = toTelephone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getIbcdomain() {
        return ibcdomain;
    }

    public void setIbcdomain(String ibcdomain) {
        this.ibcdomain = ibcdomain;
    }

    public int getTimesend() {
        return timesend;
    }

    public void setTimesend(int timesend) {
        this.timesend = timesend;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
}
