/*
 * A plain value object for one row: all six fields are set once in the constructor and never
 * changed. Getters expose only the id, body, date and thread id; address and person are readable
 * only through toString.
 */
package com.galvenia.modulesms.bean;

/**
 * 描述：系统短信库（content://sms）中的一行
 */
public class SmsData {

    private int _id;
    private String address;
    private String body;
    private String date;
    private String person;
    private String threadID;

    /**
     * The thread_id argument is stored in threadID.
     */
    public SmsData(int _id, String address, String body, String date, String person, String thread_id) {
        this._id = _id;
        this.address = address;
        this.body = body;
        this.date = date;
        this.person = person;
        this.threadID = thread_id;
    }

    public int get_id() {
        return _id;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getThreadID() {
        return threadID;
    }

    @Override
    public String toString() {
        return "SmsData{" +
                "_id=" + _id +
                ", address='" + address + '\'' +
                ", body='" + body + '\'' +
                ", date='" + date + '\'' +
                ", person='" + person + '\'' +
                ", threadID='" + threadID + '\'' +
                '}';
    }
}
