/*
 * A broadcast receiver that asks the shared LeController to push type 0 when the phone starts
 * ringing, if the phone switch is on and the do-not-disturb window allows it. Outgoing-call
 * broadcasts only clear the ringing flag and log the dialled number. Off-hook and idle states only
 * log. The flag and the incoming number are static, so they carry over between broadcasts, which
 * may be delivered to separate receiver instances.
 */
package com.syveria.ble.bluetooth.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syveria.ble.bluetooth.LeController;
import com.syveria.ble.util.Tools;

import java.util.Date;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Set when a ring is seen and cleared only by an outgoing call. OFFHOOK and IDLE read it for
     * logging but never reset it.
     */
    private static boolean ringing;
    private static String incomingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                ringing = false;

                String phonenumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                Log.i("PhoneStatReceiver", "call OUT:" + phonenumber);
            } else {
                // Any action other than an outgoing call reads the call state from
                // TelephonyManager at handling time, not from the intent's extras.
                switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        ringing = true;
                        // The number is stored before the pushInfo check, so a later OFFHOOK log
                        // can show it even when no push was made.
                        incomingNumber = intent.getStringExtra("incoming_number");
                        Log.i("PhoneStatReceiver", "RINGING :" + incomingNumber);

                        // Without push settings the receiver returns without pushing, and ringing
                        // stays true.
                        if (LeController.INSTANCE.pushInfo == null) {
                            Log.e("", "pushInfo=null,return;");
                            return;
                        }

                        if ("Y".equals(LeController.INSTANCE.pushInfo.getPhone_switch())) {
                            // Dnd_switch "N" pushes without a time check. Any other value pushes
                            // only when Tools.isDND is false for the current time formatted by
                            // hhmmFormat.
                            if ("N".equals(LeController.INSTANCE.pushInfo.getDnd_switch())) {
                                LeController.INSTANCE.add2PushList(0);

                            } else {
                                if (!Tools.isDND(LeController.INSTANCE.pushInfo.getDnd_start(),
                                        LeController.INSTANCE.pushInfo.getDnd_end(), LeController.hhmmFormat.format(new
                                                Date
                                                ()))) {
                                    LeController.INSTANCE.add2PushList(0);
                                }
                            }
                        }

                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // OFFHOOK after a ring is logged as an accepted incoming call. After an
                        // outgoing call, ringing is false and nothing is logged.
                        if (ringing) {
                            Log.i("PhoneStatReceiver", "incoming ACCEPT :" + incomingNumber);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (ringing) {
                            Log.i("PhoneStatReceiver", "incoming IDLE");
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while handling the broadcast is printed and swallowed, so onReceive
            // does not throw.
            e.printStackTrace();
        }
    }


}
