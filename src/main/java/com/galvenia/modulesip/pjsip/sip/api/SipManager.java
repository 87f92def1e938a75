package com.galvenia.modulesip.pjsip.sip.api;

import android.net.Uri;

/**
 * Names shared by the SIP service, its content provider and the call screen.
 */
public final class SipManager {

    /**
     * Authority of DBProvider, which holds the call log and the SIP accounts.
     */
    public static final String AUTHORITY = "com.galvenia.mjt.sip.db";

    /**
     * The call log: one row per call (_id, name, numberlabel, numbertype, duration in seconds,
     * date in milliseconds, new, number, type 1 incoming / 2 outgoing / 3 missed, account_id).
     */
    public static final Uri CALLLOG_URI = Uri.parse("content://" + AUTHORITY + "/calllogs");

    /**
     * Intent action that opens the call screen (InCallActivity's intent filter).
     */
    public static final String ACTION_SIP_CALL_UI = "com.galvenia.mjt.sip.action.CALL_UI";

    private SipManager() {
    }
}
