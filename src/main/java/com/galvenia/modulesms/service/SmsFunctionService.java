/*
 * Builds outgoing SMS messages, encrypts them and hands them to the platform SMS manager. sendSms
 * checks its arguments on the caller's thread. It then moves to a pooled thread, resolves the
 * domain, builds the message with fillInfo, notifies the optional built callback and calls
 * realSendSms. reSendSms goes straight to realSendSms with an existing message. Encrypted messages
 * are appended to the static queue in SmsSendStatusBroadcast, which pairs send results with
 * messages in arrival order; encryption failures are reported to the status listener at once.
 */
package com.galvenia.modulesms.service;

import android.text.TextUtils;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.IBCSpUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.utils.SmsManagerUtils;
import com.galvenia.modulesms.utils.SmsSendStatusBroadcast;

import java.util.ArrayList;
import java.util.UUID;

public class SmsFunctionService implements ISmsFuctionService {


    @Override
    public void sendSms(final String phone, final String content,final String domain, final boolean fire,SmsMessageBuilt smsMessageBuilt) {

        // An empty or null phone or content fails immediately, before any work is queued.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("phone or content null");
        }
        //1 获取所在域
        //1 异步执行 网络请求
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //获取域 如果传入了域，则采用传入的域，否则根据电话号码查询，查询失败采用当前登录的域
                if (TextUtils.isEmpty(domain)) {
                    //1获取电话号码 所在的域
                    IBCSpUtil.getInstanse().getDomainsFromUser(phone, new IBCSpUtil.OnGetDomainsDoneListener() {
                        @Override
                        public void onGetDomainsSuccess(ArrayList<UserDomainBean> userDomainBeans) {
                            // Exactly one matching domain is used; zero or several matches fall
                            // back to the logged-in user's domain.
                            if (userDomainBeans.size() == 1) {
                                String domain = userDomainBeans.get(0).getDomain();
                                sendSmsWithDomain(phone, content, domain, fire,smsMessageBuilt);
                            } else {
                                String domain = LibrarySecurityEngineManager.userConfig.domain;
                                sendSmsWithDomain(phone, content, domain, fire,smsMessageBuilt);
                            }
                        }

                        @Override
                        public void onGetDomainsFail() {
                            // A failed lookup still sends, using the logged-in user's domain.
                            String domain = LibrarySecurityEngineManager.userConfig.domain;
                            sendSmsWithDomain(phone, content, domain, fire,smsMessageBuilt);
                        }
                    });
                } else {
                    sendSmsWithDomain(phone, content, domain, fire,smsMessageBuilt);
                }
            }
        });


    }


    @Override
    public void reSendSms(final SmsMessage smsMessage) {
        // The message keeps its original id, domain and fire flag, so the same values are
        // encrypted and reported again.
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //1 发送sms加密后的消息体
                realSendSms(smsMessage);
            }
        });
    }


    private void sendSmsWithDomain(final String phone, final String content,final String domain, final boolean fire,SmsMessageBuilt smsMessageBuilt) {
        //2获取到对应的域表示，接下来针对phone content 进行加密整个消息体
        //2.1生成 smsMessage 对象
        SmsMessage smsMessage = fillInfo(phone, content, domain, fire);
        // The callback receives the fully filled message before encryption starts, so it already
        // has the id that later status callbacks carry; it runs on whichever thread reached this
        // method.
        if (smsMessageBuilt != null) {
            smsMessageBuilt.onSmsMessageBuilt(smsMessage);
        }
        //1 发送sms加密后的消息体
        realSendSms(smsMessage);
    }


    /**
     * 填充信息
     *
     * @param phone
     * @param content
     * @param domain
     * @param fire
     * @return
     */
    private SmsMessage fillInfo(final String phone, final String content, final String domain, final boolean fire) {
        SmsMessage smsMessage = new SmsMessage();
        // Removing the dashes from a random UUID gives a 32-character hex id.
        smsMessage.setMessageId(UUID.randomUUID().toString().replaceAll("-", ""));
        smsMessage.setTimeSend(DateUtil.sk_time_current_time());
        smsMessage.setPhone(phone);
        smsMessage.setContent(content);
        smsMessage.setDomain(domain);
        // When fire is set, the message gets fire 1 and type 2; otherwise it gets fire 0 and type
        // 1. decryptSmsEx restores the same pairing on the receiving side.
        smsMessage.setFire(fire ? 1 : 0);
        if (fire) {
            smsMessage.setType(2);
        } else {
            smsMessage.setType(1);
        }
        return smsMessage;
    }


    private void realSendSms(SmsMessage smsMessage) {
        // Any fire value other than 1 is encrypted as 0.
        int fire = smsMessage.getFire() == 1 ? 1 : 0;
        String sendContent = SmsManagerUtils.getInstance().encryptSmsDomainEx(
                smsMessage.getDomain(),
                "1",//默认加密类型1
                LibrarySecurityEngineManager.userConfig.phone,
                smsMessage.getPhone(),
                smsMessage.getContent(), (byte) fire);
        //判断 是否加密成功
        if (!TextUtils.isEmpty(sendContent)) {
            //加密成功,添加到 发送队列，发送短信
            SmsSendStatusBroadcast.messageIdsSendingQueue.add(smsMessage);
            // The message is queued before sending, so it is already waiting when the send-result
            // broadcast polls the queue.
            SmsManagerUtils.getInstance().sendSms(LibraryCommonManager.appContext, smsMessage.getPhone(), sendContent);
        } else {

            // A null or empty encryption result is reported as status 2, with nothing queued or
            // sent.
            if (ModuleSmsManager.iSmsSendStatusListener != null) {
                ModuleSmsManager.iSmsSendStatusListener.onSmsMessageStatusChange(smsMessage, 2);

            }

        }
    }


}
