/*
 * Data holder for a meeting number and meeting password, both strings, with plain getters and
 * setters; toString is not overridden, so neither value is printed.
 */
package com.galvenia.librarynetwork.bean;

public class RoomCallInfo {
    private String meeting_no;
    private String meeting_password;

    public String getMeeting_no() {
        return meeting_no;
    }

    public void setMeeting_no(String meeting_no) {
        this.meeting_no = meeting_no;
    }

    public String getMeeting_password() {
        return meeting_password;
    }

    public void setMeeting_password(String meeting_password) {
        this.meeting_password = meeting_password;
    }
}
