/*
 * Background Android service that links the SMS layer to local storage and the screens. onCreate
 * registers two listeners with ModuleSmsManager and then starts it. Incoming messages are
 * converted to ChatMessage, saved, possibly marked unread, and announced through bus events.
 * Send-status changes update the stored message and are re-posted as events. onDestroy stops the
 * SMS layer again; the service cannot be bound and is not recreated by the system after being
 * killed.
 */
package com.galvenia.modulesmsui.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.libraryeventbus.event.SmsLoadDataFromDBEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.modulesms.ISmsReceiverListener;
import com.galvenia.modulesms.ISmsSendStatusListener;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.bean.event.SmsNumUpdateEvent;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.event.MessageNeedFireEvent;
import com.galvenia.modulesmsui.event.MessageStatusChangeEvent;
import com.galvenia.modulesmsui.event.SmsReciverEvent;
import com.galvenia.modulesmsui.utils.BeanConverterUtils;

public class SmsService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Applog.systemOut("-----SmsService-----onCreate---");

        // Both listeners are registered before startSms at the end of onCreate, so they are in
        // place once the SMS layer runs.
        ModuleSmsManager.registerSmsReceiverListener(new ISmsReceiverListener() {
            @Override
            public void onReceiverSms(SmsMessage smsMessage) {
                Applog.systemOut("--------onReceiverSms---- " + smsMessage);
                ChatMessage chatMessage = BeanConverterUtils.convertTo(smsMessage);

                // Received messages are stored as not sent by this user; the converter has already
                // put the sender's phone number into fromUserId.
                chatMessage.setMySend(false);

                boolean flag = ChatMessageDao.getInstance().saveNewSmsMessage(chatMessage.getFromUserId(), chatMessage);
                // Nothing is posted unless the DAO reports that the save succeeded, so an unsaved
                // message never reaches the chat list or the unread counts.
                if (flag) {
                    markUnread(chatMessage.getFromUserId());
                    // Tells other screens to reload from the database; the SmsReciverEvent after
                    // it lets an open chat with this sender append the message directly.
                    SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());

                    SmsReciverEvent.post(new SmsReciverEvent(chatMessage, chatMessage.getFromUserId()));
                }
            }
        });

        ModuleSmsManager.registerSmsSendStatusListener(new ISmsSendStatusListener() {
            @Override
            public void onSmsMessageStatusChange(SmsMessage smsMessage, int status) {
                Applog.systemOut("-------onSmsMessageStatusChange---- " + smsMessage.getMessageId() + " " + status);
                // The phone number serves as the user id for both the stored row and the event,
                // matching how convertTo fills fromUserId.
                ChatMessageDao.getInstance().updateSmsSendState(smsMessage.getPhone(), smsMessage.getMessageId(), status);
                MessageStatusChangeEvent.post(new MessageStatusChangeEvent(smsMessage.getPhone(), smsMessage.getMessageId(), status));

                // For a message marked to burn (fire == 1), the stored row and any open chat get
                // needfire 0 and myNeedFire 1, the sender-side burn flag.
                if (smsMessage.getFire() == 1) {
                    ChatMessageDao.getInstance().updateSmsBurnState(smsMessage.getPhone(), smsMessage.getMessageId(), 0,1);
                    MessageNeedFireEvent.post(new MessageNeedFireEvent(smsMessage.getMessageId(), 0,1));
                }
            }
        });

        ModuleSmsManager.startSms();
    }

    private void markUnread( String userId) {
        // Skips unread marking while the chat with this sender is open, since SmsChatActivity sets
        // chatFriend while shown; any other sender is marked unread and the count refresh event is
        // posted.
        if (ModuleSmsUIManager.chatFriend == null || (!ModuleSmsUIManager.chatFriend.getUserId().equals(userId))){
            FriendDao.getInstance().markUserMessageUnRead(userId);
            SmsNumUpdateEvent.post(new SmsNumUpdateEvent());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Applog.systemOut("-----SmsService-----onStartCommand---");
        // START_NOT_STICKY: if the process is killed, the service stays stopped until startService
        // is called again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Applog.systemOut("-----SmsService-----onDestroy---");
        // Pairs with the startSms in onCreate, so the SMS layer stops with the service.
        ModuleSmsManager.stopSms();
    }
}
