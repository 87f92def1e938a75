/*
 * A mutable bean: each of the seven fields has a plain getter and setter with no checks, so any
 * field is null or zero until it is set. Both the sender and the receiver fill it field by field
 * instead of through a constructor.
 */
package com.galvenia.modulesms.bean;

/**
 * 描述：短信消息体。发送前由 SmsFunctionService 填充，接收时由 SmsManagerUtils 解密得到。
 * type: 1 文字, 2 阅后即焚, 10 群/系统消息。timeSend 单位为秒。
 */
public class SmsMessage {

    private String messageId;
    /**
     * Held as an int in seconds, matching the class comment, so a millisecond clock value has to
     * be divided by 1000 before it is set.
     */
    private int timeSend;
    private String phone;
    private String content;
    private String domain;
    private int fire;
    private int type;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(int timeSend) {
        this.timeSend = timeSend;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getFire() {
        return fire;
    }

    public void setFire(int fire) {
        this.fire = fire;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // content is left out of the string, so logging a message never prints its text; all other
        // fields are included.
        return "SmsMessage{" +
                "messageId='" + messageId + '\'' +
                ", timeSend=" + timeSend +
                ", phone='" + phone + '\'' +
                ", domain='" + domain + '\'' +
                ", fire=" + fire +
                ", type=" + type +
                '}';
    }
}
