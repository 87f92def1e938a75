/*
 * Acts as a thin facade for SIP calls and the call log. Call-control methods post bus events such
 * as call, answer, hangup, mute, speakerphone and ring stop. Answer, refuse and end use the call
 * id of the shared static ModuleSipManager.mainCallSession and send nothing when it is null.
 * Opening and closing the call view starts and stops CallHelperService, passing it the shared
 * ModuleSipManager.callEvent and clearing that field afterwards. Call-log methods query, watch and
 * delete rows at SipManager.CALLLOG_URI, keeping listeners and content observers in static maps
 * keyed by activity, so each register call needs a matching unregister for the same activity.
 */
package com.galvenia.modulesip.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.functionservice.ICallLogListener;
import com.galvenia.librarycommon.functionservice.ISipFuctionService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommon.utils.StringUtils;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.modulesip.CallHelperService;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.event.AnserEvent;
import com.galvenia.modulesip.event.CallEvent;
import com.galvenia.modulesip.event.HangupEvent;
import com.galvenia.modulesip.event.MicrophoneMuteEvent;
import com.galvenia.modulesip.event.RingStopEvent;
import com.galvenia.modulesip.event.SelfHandsfreeEvent;
import com.galvenia.modulesip.event.SelfHangeupEvent;
import com.galvenia.modulesip.event.SelfMuteEvent;
import com.galvenia.modulesip.event.SpeakerphoneOnEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.utils.CallLogHelper;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SipFunctionServiceImp implements ISipFuctionService {

    @Override
    @Miliao(eventID = "miliao_click_multi_call")
    public void multiCallNumber(String corpNum, String accountId, String currentNum) {
        // Posts only when the channel flag action_multiCall is set; otherwise the request is
        // dropped without any log or event.
        if (ChannelUtil.action_multiCall) {
            Applog.systemOut("----multiCallNumber--- " + corpNum);
            CallEvent.post(new CallEvent(corpNum, accountId, "1", currentNum));
        }
    }

    @Override
    @Miliao(eventID = "miliao_cilck_call")
    public void callNumber(RxPermissions rxPermissions, String number, String corpNum) {
        Applog.systemOut("----callNumber--- " + number + " " + corpNum);
        // The call is placed only in the granted callback, after RECORD_AUDIO is allowed. On
        // refusal, a dialog is built from the context of the RxPermissions fragment, so that
        // fragment must still be attached.
        PermissionsUtils.checkPermission(rxPermissions, granted -> executeCallNumber(number, corpNum), null, refusePermissions -> PermissionsUtils.showDialog(rxPermissions.mRxPermissionsFragment.get().getContext(), refusePermissions), Manifest.permission.RECORD_AUDIO);

    }

    private void executeCallNumber(String number, String corpNum) {

        // A null or empty number posts nothing. Without a corporate number, the one-argument
        // CallEvent is used; otherwise the number is paired with corpNum and "1".
        if (!TextUtils.isEmpty(number)) {
            if (TextUtils.isEmpty(corpNum)) {
                CallEvent.post(new CallEvent(number));
            } else {
                CallEvent.post(new CallEvent(number, corpNum, "1"));
            }
        }
    }

    @Override
    public void refuseCall() {
        // Posts SelfHangeupEvent before the HangupEvent carrying status 603 and the main session's
        // call id.
        if (ModuleSipManager.mainCallSession != null) {
            Applog.info("-------refuseCall----");
            SelfHangeupEvent.post(new SelfHangeupEvent());
            // 603: SIP "Decline"
            HangupEvent.post(new HangupEvent(ModuleSipManager.mainCallSession.getCallId(), 603));
        }
    }

    @Override
    public void answerCall() {
        if (ModuleSipManager.mainCallSession != null) {
            // Answers the main session's call id with status 200; unlike refuse and end, no Self
            // event is posted first.
            AnserEvent.post(new AnserEvent(ModuleSipManager.mainCallSession.getCallId(), 200));
        }
    }

    @Override
    public void endCall() {
        if (ModuleSipManager.mainCallSession != null) {
            Applog.info("-------endCall----");
            SelfHangeupEvent.post(new SelfHangeupEvent());
            // Follows the same order as refuseCall, but the hangup carries code 0 instead of 603.
            HangupEvent.post(new HangupEvent(ModuleSipManager.mainCallSession.getCallId(), 0));
        }
    }

    @Override
    public void handsfree(boolean handsfree) {
        // Posts two events carrying the same flag: the Self event, then the one that switches the
        // speakerphone. Unlike answer and hangup, this does not check for a session.
        SelfHandsfreeEvent.post(new SelfHandsfreeEvent(handsfree));
        SpeakerphoneOnEvent.post(new SpeakerphoneOnEvent(handsfree));
    }

    @Override
    public void mute(boolean mute) {
        // Mirrors handsfree: the Self event is posted first, then the microphone mute event, both
        // with the same flag.
        SelfMuteEvent.post(new SelfMuteEvent(mute));
        MicrophoneMuteEvent.post(new MicrophoneMuteEvent(mute));
    }

    @Override
    public void closeRing() {
        RingStopEvent.post(new RingStopEvent());
    }

    @Override
    public void onCallViewOpened(Activity activity) {
        Applog.info("--------onCallViewOpened------");
        Intent serviceIntent = new Intent(activity, CallHelperService.class);
        Bundle bundle = new Bundle();
        // When no callEvent is stored, the service still starts, with an empty bundle and no
        // "call_event" extra.
        if (ModuleSipManager.callEvent != null) {
            Applog.systemOut("--------SipFunctionServiceImp------ callEvent getDomain " + ModuleSipManager.callEvent.getDomain() + " getVersion: ModuleSipManager.callEvent" + ModuleSipManager.callEvent.getVersion());
            Applog.info("--------SipFunctionServiceImp------ callEvent getDomain " + ModuleSipManager.callEvent.getDomain() + " getVersion: ModuleSipManager.callEvent" + ModuleSipManager.callEvent.getVersion());
            bundle.putParcelable("call_event", ModuleSipManager.callEvent);
        }
        serviceIntent.putExtras(bundle);
        activity.startService(serviceIntent);
    }

    @Override
    public void onCallViewClosed(Activity activity) {
        Applog.info("--------onCallViewClosed------");
        activity.stopService(new Intent(activity, CallHelperService.class));
        // Clearing the shared event means a later open without a new call starts the service
        // without the extra.
        ModuleSipManager.callEvent = null;
    }

    /**
     * These static maps keep each registered activity and its listener reachable until
     * unRegisterCallLogListener removes the entry, and they are shared by every instance of this
     * class.
     */
    private static HashMap<FragmentActivity, ICallLogListener> callbacks = new HashMap<>();
    private static HashMap<FragmentActivity, ContentObserver> observers = new HashMap<>();
    private static final int LOADER_ID = 1000;


    @Override
    public void registerCallLogListener(FragmentActivity activity, ICallLogListener callLogListener) {
        Applog.systemOut("-------registerCallLogListener---- ");
        callbacks.put(activity, callLogListener);
        // Delivers the current log synchronously before any change is watched. All rows are read
        // newest first over these ten columns and converted by CallLogHelper.handleCursorNew.
        Cursor mCursor = activity.getContentResolver().query(SipManager.CALLLOG_URI, new String[]{"_id", "name", "numberlabel", "numbertype", "duration", "date", "new", "number", "type", "account_id"}, null, null, "date DESC");
        ArrayList<CallItem> callItems = CallLogHelper.handleCursorNew(mCursor);
        if (callbacks.get(activity) != null) {
            callbacks.get(activity).onCallLogChange(callItems);
        }


        // Re-registering the same activity first unregisters its old observer, so only one
        // observer per activity fires and the listener is not called twice for each change.
        ContentObserver previous = observers.remove(activity);
        if (previous != null) {
            activity.getContentResolver().unregisterContentObserver(previous);
        }
        ContentObserver observer =
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        Cursor mCursor = activity.getContentResolver().query(SipManager.CALLLOG_URI, new String[]{"_id", "name", "numberlabel", "numbertype", "duration", "date", "new", "number", "type", "account_id"}, null, null, "date DESC");
                        ArrayList<CallItem> callItems = CallLogHelper.handleCursorNew(mCursor);
                        // The listener is read from the map at change time, so a listener replaced
                        // by a later register is the one called.
                        if (callbacks.get(activity) != null) {
                            callbacks.get(activity).onCallLogChange(callItems);
                        }

                    }
                };
        observers.put(activity, observer);
        activity.getContentResolver().registerContentObserver(SipManager.CALLLOG_URI, true, observer);


    }

    @Override
    public void unRegisterCallLogListener(FragmentActivity activity) {
        // Destroys loader LOADER_ID, then drops the listener and observer. For an activity that
        // was never registered, both removes return null and nothing is unregistered.
        activity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        ICallLogListener callLogListener = callbacks.remove(activity);
        ContentObserver observer = observers.remove(activity);
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
    }


    @Override
    public void deleteCallLog(CallItem callItem) {
        // Builds the id list with each extra id followed by a comma, then the item's own id. For
        // example, extras 4 and 7 with item 9 give the selection "_id in (4,7,9)".
        ArrayList<CallItem.ExtraItem> extraItems = callItem.getExtraItems();
        StringBuilder ids = new StringBuilder();
        if (extraItems != null) {
            for (CallItem.ExtraItem item : extraItems) {
                ids.append(item.getId() + ",");
            }
        }
        ids.append(callItem.getId());

        LibraryCommonManager.appContext.getContentResolver().delete(SipManager.CALLLOG_URI, "_id in (" + ids.toString() + ")", null);
    }

    @Override
    public void deleteCallLogs(List<CallItem> callItems) {

        // For each item in turn, gathers its extra ids and then its own id, and
        // StringUtils.listToString joins them with ",". For example, item 3 with extra 2 followed
        // by item 5 gives "2,3,5".
        List ids = new ArrayList<>();
        for (CallItem item : callItems) {
            ArrayList<CallItem.ExtraItem> extraItems = item.getExtraItems();
            if (extraItems != null) {
                for (CallItem.ExtraItem extraItem : extraItems) {
                    ids.add(extraItem.getId());
                }
            }


            ids.add(item.getId());
        }
        String idstr = StringUtils.listToString(ids, ",");
        Applog.systemOut("deleteCallLogs ids:" + idstr);
        LibraryCommonManager.appContext.getContentResolver().delete(SipManager.CALLLOG_URI, "_id in (" + idstr + ")", null);
    }

    @Override
    public void deleteAllCallLogs() {
        // A null selection makes the ContentResolver delete every row at CALLLOG_URI.
        LibraryCommonManager.appContext.getContentResolver().delete(SipManager.CALLLOG_URI, null, null);

    }
}
