package com.galvenia.modulesip.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.CallItem;
import com.galvenia.libraryeventbus.event.ShowNotificationEvent;
import com.galvenia.modulesip.ModuleSipManager;
import com.galvenia.modulesip.OnCallLogsAddListener;
import com.galvenia.modulesip.event.CallMissedNumEvent;
import com.galvenia.modulesip.pjsip.sip.api.SipCallSession;
import com.galvenia.modulesip.pjsip.sip.api.SipManager;
import com.galvenia.modulesip.pjsip.sip.api.SipUri;
import com.galvenia.modulesip.sp.SipUserSpUtil;

import java.util.ArrayList;

/**
 * Writes finished calls to the call log (SipManager.CALLLOG_URI) and reads the log back as the
 * rows the dial screen shows.
 */
public class CallLogHelper {

    private CallLogHelper() {
    }

    /**
     * Logs the call: incoming and connected (type 1), outgoing (2), or incoming and never
     * connected (3, missed, marked new). The date is when the call connected, or now if it never
     * did; the duration is in seconds up to now. The SIP module's call-log listener hears of it,
     * and a missed call is counted for the dial tab's badge. callView says the call had the call
     * screen: only then a missed call also gets the missed-call notification, as a call rejected
     * while another one went on would replace that call's notification. With
     * SipCommonConfig.saveCallLogs an incoming call also goes into the phone's call log.
     */
    public static void addCallLog(Context context, SipCallSession session, boolean callView) {
        String number = PhoneNumberUtils.stripSeparators(SipUri.parseSipContact(session.getRemoteContact()).userName);
        long now = DateUtil.getRealTime();
        long callStart = session.getCallStart();
        long duration = 0;
        long date = now;
        if (callStart > 0) {
            date = callStart;
            duration = Math.max(0, (now - callStart) / 1000);
        }
        int type;
        if (!session.isIncoming()) {
            type = OnCallLogsAddListener.LOG_TYPE_OUT;
        } else if (callStart > 0) {
            type = OnCallLogsAddListener.LOG_TYPE_IN;
        } else {
            type = OnCallLogsAddListener.LOG_TYPE_MISSED;
        }

        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", duration);
        values.put("type", type);
        values.put("new", type == OnCallLogsAddListener.LOG_TYPE_MISSED ? 1 : 0);
        values.put("numbertype", 0);
        values.put("account_id", ModuleSipManager.sipProfile != null ? ModuleSipManager.sipProfile.id : -1);
        context.getContentResolver().insert(SipManager.CALLLOG_URI, values);
        Applog.info("-----addCallLog----- " + number + " type " + type + " duration " + duration);

        if (ModuleSipManager.onCallLogsAddListener != null) {
            ModuleSipManager.onCallLogsAddListener.onAddCallLog(number, date, type, duration);
        }
        if (type == OnCallLogsAddListener.LOG_TYPE_MISSED) {
            SipUserSpUtil.getInstanse().setCallMissedNumAdd();
            CallMissedNumEvent.post(new CallMissedNumEvent());
            if (callView) {
                ShowNotificationEvent.post(new ShowNotificationEvent(8, values));
            }
        }
        if (session.isIncoming() && ModuleSipManager.sipCommonConfig != null && ModuleSipManager.sipCommonConfig.saveCallLogs) {
            saveToPhoneCallLog(context, number, date, duration, type);
        }
    }

    private static void saveToPhoneCallLog(Context context, String number, long date, long duration, int type) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type == OnCallLogsAddListener.LOG_TYPE_MISSED ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.NEW, type == OnCallLogsAddListener.LOG_TYPE_MISSED ? 1 : 0);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (RuntimeException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * The log rows (newest first, as queried) as list entries: consecutive rows of the same number
     * become one entry, the newest, with the older ones as its extra items (null when there are
     * none). The cursor is closed.
     */
    public static ArrayList<CallItem> handleCursorNew(Cursor cursor) {
        ArrayList<CallItem> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        try {
            int idIndex = cursor.getColumnIndex("_id");
            int numberIndex = cursor.getColumnIndex("number");
            int typeIndex = cursor.getColumnIndex("type");
            int dateIndex = cursor.getColumnIndex("date");
            int durationIndex = cursor.getColumnIndex("duration");
            CallItem current = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                String number = cursor.getString(numberIndex);
                int type = cursor.getInt(typeIndex);
                String date = String.valueOf(cursor.getLong(dateIndex));
                long duration = cursor.getLong(durationIndex);
                if (current != null && current.getName() != null && current.getName().equals(number)) {
                    if (current.getExtraItems() == null) {
                        current.setExtraItems(new ArrayList<CallItem.ExtraItem>());
                    }
                    current.getExtraItems().add(new CallItem.ExtraItem(id, type, date, duration));
                } else {
                    current = new CallItem();
                    current.setId(id);
                    current.setName(number);
                    current.setType(type);
                    current.setData(date);
                    current.setDuration(duration);
                    items.add(current);
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
