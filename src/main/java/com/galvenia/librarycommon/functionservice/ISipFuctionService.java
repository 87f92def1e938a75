/*
 * Declares call control for the SIP side: dialing, answering, refusing and ending calls, mute,
 * hands-free, ring stop, and a multi-party dial with caller, channel and callee. Call screens
 * report their Activity when they open and close. Call log changes go to an ICallLogListener
 * registered per FragmentActivity, and separate methods delete one entry, a list of entries, or
 * all of them.
 */
package com.galvenia.librarycommon.functionservice;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.galvenia.libraryeventbus.bean.CallItem;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.List;

public interface ISipFuctionService {
    void callNumber(RxPermissions permissions, String channel,String number);

    void answerCall();

    void refuseCall();

    void endCall();

    void mute(boolean b);

    void handsfree(boolean b);

    void closeRing();

    void onCallViewOpened(Activity activity);

    void onCallViewClosed(Activity activity);

    void multiCallNumber(String caller, String channel, String callee);

    /**
     * Unregistering takes only the activity, so removal is keyed by the activity and not by the
     * listener object.
     */
    void registerCallLogListener(FragmentActivity context, ICallLogListener listener);
    void unRegisterCallLogListener(FragmentActivity context);

    void deleteCallLog(CallItem callLog);

    void deleteCallLogs(List<CallItem> callLogs);

    void deleteAllCallLogs();

}
