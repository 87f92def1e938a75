/*
 * Copies fields between the SMS layer's SmsMessage and the database's ChatMessage, with one method
 * for each direction. Both methods map the same seven fields, phone to fromUserId, messageId to
 * packetId and domain to ibcdomain, so a round trip keeps those fields. Other fields, such as
 * mySend or the send state, are not copied and are set by callers.
 */
package com.galvenia.modulesmsui.utils;

import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.modulesms.bean.SmsMessage;

public class BeanConverterUtils {

    public static ChatMessage convertTo(SmsMessage smsMessage){
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setType(smsMessage.getType());
        chatMessage.setFire(smsMessage.getFire());
        chatMessage.setContent(smsMessage.getContent());
        chatMessage.setFromUserId(smsMessage.getPhone());
        chatMessage.setTimeSend(smsMessage.getTimeSend());
        chatMessage.setPacketId(smsMessage.getMessageId());
        chatMessage.setIbcdomain(smsMessage.getDomain());
        return chatMessage;
    }

    public static SmsMessage convetTo(ChatMessage chatMessage){
        SmsMessage smsMessage = new SmsMessage();
        smsMessage.setType(chatMessage.getType());
        smsMessage.setFire(chatMessage.getFire());
        smsMessage.setContent(chatMessage.getContent());
        smsMessage.setPhone(chatMessage.getFromUserId());
        smsMessage.setTimeSend(chatMessage.getTimeSend());
        smsMessage.setMessageId(chatMessage.getPacketId());
        smsMessage.setDomain(chatMessage.getIbcdomain());
        return smsMessage;
    }
}
