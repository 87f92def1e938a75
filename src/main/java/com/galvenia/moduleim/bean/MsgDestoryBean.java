/*
 * Holds two integer values, endTime and statrTime, behind plain getters and setters, with no check
 * that relates one to the other.
 */
package com.galvenia.moduleim.bean;

public class MsgDestoryBean {
    private int endTime;
    private int statrTime;

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getStatrTime() {
        return statrTime;
    }

    public void setStatrTime(int statrTime) {
        this.statrTime = statrTime;
    }
}
