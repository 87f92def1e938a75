/*
 * Receives each incoming encrypted SMS after it has been decrypted.
 */
package com.galvenia.modulesms;

import com.galvenia.modulesms.bean.SmsMessage;

/**
 * 描述： 短信接收监听器
 */
public interface ISmsReceiverListener {
    void onReceiverSms(SmsMessage smsMessage);
}
