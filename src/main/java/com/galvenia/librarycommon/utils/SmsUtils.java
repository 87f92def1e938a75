package com.galvenia.librarycommon.utils;

import android.telephony.SmsManager;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.util.ArrayList;

public class SmsUtils {

    /**
     * Sends a text message through the default SIM, split into parts when it is long. Failures
     * (no permission, bad number) are logged only.
     */
    public static void sendSMS(String phone, String content) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(content);
            smsManager.sendMultipartTextMessage(phone, null, parts, null, null);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }
}
