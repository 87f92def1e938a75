/*
 * Declares the single operation for sending a call-related global message.
 */
package com.galvenia.moduleim.service;

public interface ICallMessageService {

    /**
     * 发取消接通全局消息
     */
    void sendCallMsg(String callMsgId, String fromDomain, String fromUid);

   }
