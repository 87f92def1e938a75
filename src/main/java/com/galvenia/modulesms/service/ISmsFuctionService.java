package com.galvenia.modulesms.service;

import com.galvenia.modulesms.bean.SmsMessage;

/**
 * 描述：短信的接口，控制短信的发送接口，应用只需要调用这个借口，进行短信的发送。
 */
public interface ISmsFuctionService {


    interface SmsMessageBuilt {
        void onSmsMessageBuilt(SmsMessage smsMessage);
    }

    //调用发送基本方法

    /**
     * 发送短信基本接口
     *
     * @param phone
     * @param content
     * @param domain  短信发送的域，为空时根据手机号查询所在的域，查询失败则用当前登录的域
     * @param fire    阅后即焚，自毁短信
     * @param smsMessageBuilt 消息已经build 好的回调，在发送前调用
     */
    void sendSms(final String phone, final String content,final String domain, final boolean fire,SmsMessageBuilt smsMessageBuilt);

    /**
     * 重新发送短信
     *
     * @param smsMessage
     */
    void reSendSms(SmsMessage smsMessage);


}
