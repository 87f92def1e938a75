/*
 * Callback for call-log entries: phone, date, duration and a type among the incoming, outgoing and
 * missed codes.
 */
package com.galvenia.modulesip;

public interface OnCallLogsAddListener {
    //呼入
    public static final int LOG_TYPE_IN = 1;
    //呼出
    public static final int LOG_TYPE_OUT = 2;
    //未接
    public static final int LOG_TYPE_MISSED = 3;

    public void onAddCallLog(String phone, long date, int type, long duration);
}
