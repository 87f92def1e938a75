/*
 * A broadcast receiver that logs the sender, body and timestamp of each SMS PDU. Then, once per
 * broadcast, it asks the shared LeController to push type 1 if the SMS switch is on and the
 * do-not-disturb window allows it.
 */
package com.syveria.ble.bluetooth.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.syveria.ble.bluetooth.LeController;
import com.syveria.ble.util.Tools;

import java.util.Date;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Object[] smsObj = (Object[]) bundle.get("pdus");

            // Every PDU is logged, but the push below runs once per broadcast whatever the number
            // of parts, so a three-part message gives one type-1 push.
            for (Object o : smsObj) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) o);
                String phoneNumber = sms.getOriginatingAddress();
                String content = sms.getMessageBody();
                // The message's own timestamp is used only in the log line, formatted with
                // yyyyMMdd_HHmmssFormat.
                Date date = new Date(sms.getTimestampMillis());//时间
                Log.e("", "手机号码" + phoneNumber + ",短信内容: " + content + ",发送时间："+ LeController.yyyyMMdd_HHmmssFormat.format (date));
            }

            // Without push settings the receiver returns after logging the messages.
            if (LeController.INSTANCE.pushInfo == null) {
                Log.e("", "pushInfo=null,return;");
                return;
            }

            if ("Y".equals(LeController.INSTANCE.pushInfo.getSms_switch())) {
                // Dnd_switch "N" bypasses quiet hours. Otherwise isDND decides using the current
                // time, not the message timestamp.
                if ("N".equals(LeController.INSTANCE.pushInfo.getDnd_switch())) {
                    Log.e("sms", "push");
                    LeController.INSTANCE.add2PushList(1);
                } else {
                    if (Tools.isDND(LeController.INSTANCE.pushInfo.getDnd_start(), LeController.INSTANCE.pushInfo
                            .getDnd_end(), LeController.hhmmFormat.format(new Date()))) {
                        Log.e("sms", "dnd");
                    } else {
                        Log.e("sms", "push");
                        LeController.INSTANCE.add2PushList(1);
                    }
                }
            }
        } catch (Exception e) {
            // A missing extras bundle or "pdus" array fails inside the try; the exception is
            // printed and nothing is pushed.
            e.printStackTrace();
        }
    }
}
