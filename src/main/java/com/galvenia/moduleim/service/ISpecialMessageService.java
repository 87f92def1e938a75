package com.galvenia.moduleim.service;

import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.moduledatabase.databean.ChatMessage;

/**
 * Control messages outside normal chat content: PC login and logout notices, delivery and read
 * receipts, message revocation, and the hands-free toggle.
 */
public interface ISpecialMessageService {

    /**
     * 发Pc登录通知
     */
    void sendPCNewToken();

    /**
     * 发PC退出通知
     */
    void sendPCLogout();

    /**
     * 群组送达回执
     * @param receivedMsgId
     * @param roomId
     * @param isRead true已读
     * @param data
     */
    void onGroupMessageReaded(String receivedMsgId, String roomId, boolean isRead, ChatMessage data);


    /**
     * 送达、已读回执
     * @param msgId
     * @param isStatusRead 送达为true，已读为false
     */
    void sendMessageReaded(String msgId, boolean isStatusRead, MUser toUserBean);


    /**
     * 消息撤回
     * @param messageId
     * @param messageSendId
     */
    void sendMessageRevoke(String messageId, String messageSendId,boolean isSingleChatUI);

    /**
     * 禁止扬声器功能、打开听筒功能
     * @param partnerid
     */
    void sendHandFreeTurnOn(String partnerid);
}
