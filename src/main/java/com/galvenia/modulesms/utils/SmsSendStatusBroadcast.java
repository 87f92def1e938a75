/*
 * Matches platform send-result broadcasts to outgoing messages through a static FIFO queue that
 * SmsFunctionService fills before each send. Each SMS_SEND_ACTIOIN broadcast takes the oldest
 * queued message and reports status 1 for RESULT_OK or 2 for any other result. Results are paired
 * by order, not by message id.
 */
package com.galvenia.modulesms.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 描述:短信发送状态广播接受者，用于提示用户短信的发送状态，包括发送成功，发送失败
 */
public class SmsSendStatusBroadcast extends BroadcastReceiver {

    //短信发送消息队列，按发送顺序等待发送结果
    public static ConcurrentLinkedQueue<SmsMessage> messageIdsSendingQueue=new ConcurrentLinkedQueue<>();

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if (intent.getAction().equals(SmsManagerUtils.SMS_SEND_ACTIOIN)) {

            // An empty queue means no message is pending, so the broadcast is ignored.
            SmsMessage smsMessage = messageIdsSendingQueue.poll();
            if (smsMessage == null) {
                return;
            }
            if (getResultCode() == Activity.RESULT_OK) {
                //短信发送成功
                //1 消息状态变化
                if (ModuleSmsManager.iSmsSendStatusListener != null) {
                    ModuleSmsManager.iSmsSendStatusListener.onSmsMessageStatusChange(smsMessage, 1);

                }
            } else if (ModuleSmsManager.iSmsSendStatusListener != null) {
                //短信发送失败
                ModuleSmsManager.iSmsSendStatusListener.onSmsMessageStatusChange(smsMessage, 2);
            }
        } else if (intent.getAction().equals(SmsManagerUtils.SMS_DELIVERED_ACTION)) {
            //短信投递成功
        }

    }

}
