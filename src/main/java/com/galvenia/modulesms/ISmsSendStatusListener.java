/*
 * Receives send results for a message; callers here pass 1 for a successful send and 2 for a
 * failure.
 */
package com.galvenia.modulesms;

import com.galvenia.modulesms.bean.SmsMessage;

/**
 * 描述： 短信发送状态监听器
 */
public interface ISmsSendStatusListener {

    void onSmsMessageStatusChange(SmsMessage smsMessage, int status);


}
