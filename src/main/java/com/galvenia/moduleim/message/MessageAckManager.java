/*
 * Tracks outgoing chat messages until the XMPP server acknowledges them and reports each outcome
 * to ModuleIMManager.messageStatusListener. addSendingMessage records a message under its id and
 * schedules a timeout. The acknowledgement listener registered in the constructor removes that
 * record, reports status 1 and cancels the timeout; the timeout reports status 2 if no
 * acknowledgement came first. Error stanzas are handled separately through a database lookup, and
 * close unregisters both listeners and drops all pending work.
 */
package com.galvenia.moduleim.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleim.bean.MMessage;
import com.galvenia.moduleim.utils.BeanConverterUtils;

import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.util.XmppStringUtils;

public class MessageAckManager {
    /**
     * Milliseconds addSendingMessage waits for an acknowledgement before reporting the message as
     * failed with status 2.
     */
    private static final int MESSAGE_TIMEOUT = 20000;
    /**
     * 阅后即焚消息收到回执后 延时25秒 通知销毁该消息
      */
    private static final int AUTO_DESTROT = 25000;

    /**
     * Finds the stored message by the sender's localpart and the stanza id and reports it with
     * status 2 and the room flag set to true; an id the database does not know is ignored.
     */
    private StanzaListener errorListener = stanza -> {
        Message message = (Message) stanza;
        String messageId = message.getStanzaId();
        String userId = XmppStringUtils.parseLocalpart(message.getFrom().toString());
        ChatMessage chatMessage = ChatMessageDao.getInstance().getMuchMessage(userId,messageId);
        if(chatMessage == null){
            return;
        }
        MMessage mMessage = BeanConverterUtils.converTo(chatMessage,true);
        mMessage.setUserId(userId);
        if (ModuleIMManager.messageStatusListener != null) {
            ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage,true, 2);
        }
    };

    private StanzaFilter stanzaFilter = stanza -> stanza instanceof Message && ((Message) stanza).getType() == Message.Type.error;

    /**
     * Messages awaiting acknowledgement, keyed by message id. Whether an entry is still present
     * decides whether the acknowledgement or the timeout reports it, so whichever removes it first
     * wins.
     */
    private HashMap<String, MMessage> sendingMessages = new HashMap<>();
    /**
     * Timeout runnables under the same ids, kept so that an acknowledgement can cancel its timeout
     * through handler.removeCallbacks.
     */
    private HashMap<String, Runnable> sendingRunables = new HashMap<>();

    private HandlerThread handlerThread;
    private Handler handler;
    private XMPPTCPConnection connection;
    private StanzaListener ackListener;

    public MessageAckManager(XMPPTCPConnection connection) {
        this.connection = connection;
        handlerThread = new HandlerThread("IM-ACK");
        handlerThread.start();
        // The handler is bound to the main looper, so the acknowledgement, timeout and
        // auto-destroy runnables all run on the main thread.
        handler = new Handler(Looper.getMainLooper());

        // 监听发送回执 错误回执
        connection.addAsyncStanzaListener(errorListener,stanzaFilter);
        connection.addStanzaAcknowledgedListener(ackListener = new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                if (stanza instanceof Message) {
                    Message message = (Message) stanza;
                    final String id = message.getStanzaId();
                    // Only chat and groupchat messages are tracked; acknowledgements for other
                    // message types are dropped before any map lookup.
                    if (message.getType() != Message.Type.chat && message.getType() != Message.Type.groupchat) {
                        return;
                    }
                    Applog.systemOut("-------收到回执消息-----  " + message.getStanzaId());
                    Applog.infoTest("-------收到回执消息-----  " + message.getStanzaId());
                    boolean isRoomMessage = message.getType() == Message.Type.groupchat;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 从发送中移除
                            if(sendingMessages.get(id) != null) {
                                MMessage mMessage = sendingMessages.remove(id);
                                if (ModuleIMManager.messageStatusListener != null) {
                                    if (message.getType() == Message.Type.error){
                                        ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage,
                                                isRoomMessage, 2);
                                    }else {
                                        ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage,
                                                isRoomMessage, 1);
                                    }
                                }
                                // 阅后即焚消息 处理
                                if(ChannelUtil.autoDestroyFired && message.getType() == Message.Type.chat && mMessage.getFire() == 1){
                                    // A one-to-one message with fire set to 1, when
                                    // ChannelUtil.autoDestroyFired is on, gets its auto-destroy
                                    // notice AUTO_DESTROT (25000 ms) after the acknowledgement
                                    // rather than after sending.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(ModuleIMManager.specialMessageReceiverListener != null){
                                                ModuleIMManager.specialMessageReceiverListener.onFiredMessageAutoDestroy(mMessage);
                                            }
                                        }
                                    },AUTO_DESTROT);
                                }
                            }
                            // 移除发送超时延时任务
                            if(sendingRunables.get(id) != null) {
                                // Cancels the pending timeout so it cannot later report an already
                                // acknowledged message as failed.
                                handler.removeCallbacks(sendingRunables.remove(id));
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Call this when a message is sent: an acknowledgement for an id not yet recorded reports
     * nothing. The type flag reaches the failure callback as its room flag.
     */
    public void addSendingMessage(final boolean type,MMessage mMessage){

        final String id = mMessage.getMessageId();
        sendingMessages.put(id, mMessage);

        // 验证发送是否超时
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 发送超时
                if (sendingMessages.get(id) != null) {
                    Applog.systemOut("-----addSendingMessage--发送失败--- "+id);
                    Applog.info("-----addSendingMessage--发送失败--- "+id);

                    sendingMessages.remove(id);
                    if (ModuleIMManager.messageStatusListener != null) {
                        ModuleIMManager.messageStatusListener.onMessageStatusChange(mMessage, type, 2);
                    }
                }
                sendingRunables.remove(id);
            }
        };
        sendingRunables.put(id, runnable);
        handler.postDelayed(runnable, MESSAGE_TIMEOUT);
    }

    /**
     * Clears both maps and every queued runnable on the handler, so pending timeouts and
     * auto-destroy notices are discarded without firing.
     */
    public void close() {
        connection.removeAsyncStanzaListener(errorListener);
        connection.removeStanzaAcknowledgedListener(ackListener);
        sendingRunables.clear();
        sendingMessages.clear();
        handler.removeCallbacksAndMessages(null);
        handlerThread.quit();
    }
}
