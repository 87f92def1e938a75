/*
 * Loads one chat's stored messages page by page from ChatMessageDao and keeps them, oldest first,
 * in one list that the view reads through getChatMessages. setFriend picks the conversation and an
 * optional anchor message, then calls loadDatasNew. Each load queries the DAO on a pooled
 * background thread, then posts back through the handler to prepend the rows and tell IChatView
 * which index to show. Later calls to loadDatasNew with a null anchor page further back, using the
 * timeSend of the first message already held as the cut-off.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPresenter extends BasePresenter {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * every insertion into mChatMessages and every IChatView callback runs on that thread; the
     * presenter must be built on a looper thread, normally the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Target row count per load: an anchored load that finds 15 messages at or after the anchor
     * tops up with 40 - 15 = 25 older ones.
     */
    private static final int PAGE_SIZE = 40;

    private IChatView iChatView;
    private Friend friend;
    private boolean isGroup;

    public ChatPresenter(IChatView iChatView) {
        super();
        this.iChatView = iChatView;
    }

    /**
     * Must run before any load, because the background task reads friend and isGroup; a null or
     * empty id gives no anchor, and loadDatasNew then does a plain page load.
     */
    public void setFriend(Friend friend,String oldestchatMessageId,boolean isGroup){
        this.friend = friend;
        this.isGroup = isGroup;
        ChatMessage oldestchatMessage = null;
        if(!TextUtils.isEmpty(oldestchatMessageId)){
            // Group chats look the message up by room id alone, while single chats also need the
            // friend's domain.
            oldestchatMessage = isGroup ? ChatMessageDao.getInstance().getMuchMessage(friend.getUserId(), oldestchatMessageId) : ChatMessageDao.getInstance().getSingleMessage(friend.getUserId(), friend.getDomain(), oldestchatMessageId);
        }
        loadDatasNew(oldestchatMessage);
    }

    /**
     * A non-null chatMessage loads from that message onward and reports its index; null loads the
     * page older than what is already held and reports the last index of the new block.
     */
    public void loadDatasNew(ChatMessage chatMessage){
        // Read on the caller's thread, the thread whose handler changes mChatMessages.
        final int oldestTimeSend = mChatMessages.size() > 0 ? mChatMessages.get(0).getTimeSend() : 0;
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ChatMessage> temps = null;
                if(chatMessage != null){// 从定位的消息开始加载，不足一页时补充更早的消息
                    if(isGroup){
                        temps = ChatMessageDao.getInstance().getMuchChatMessagesForGETimeSend(friend.getUserId(),chatMessage.getTimeSend());
                        int size = temps.size();
                        // The top-up only happens when the anchored query returned something; an
                        // empty result skips it and reaches the view as loadDataSuccess(0).
                        if (size > 0 && size < PAGE_SIZE) {
                            // The cut-off is the timeSend of the last row returned, so the extra
                            // rows are strictly older than it and the limit fills the page up to
                            // PAGE_SIZE.
                            List<ChatMessage> temps2 = ChatMessageDao.getInstance().getMuchChatMessageForLTTimeSend(friend.getUserId(), temps.get(size - 1).getTimeSend(), PAGE_SIZE - size);
                            temps.addAll(temps2);
                        }
                    }else{
                        temps = ChatMessageDao.getInstance().getSingleChatMessagesForGEID(friend.getUserId(),friend.getDomain(),chatMessage.getTimeSend());
                        int size = temps.size();
                        if (size > 0 && size < PAGE_SIZE) {
                            List<ChatMessage> temps2 = ChatMessageDao.getInstance().getSingleChatMessageForLTTimeSend(friend.getUserId(), friend.getDomain(),temps.get(size - 1).getTimeSend(), PAGE_SIZE - size);
                            temps.addAll(temps2);
                        }
                    }

                }else{
                    int timeSend = 0;;// 第一次加时间戳为0
                    // oldestTimeSend is 0 while the list is empty, which matches the first-load
                    // case the existing comment describes.
                    timeSend = oldestTimeSend;

                    if(isGroup)
                        temps = ChatMessageDao.getInstance().getMuchChatMessageForLTTimeSend(friend.getUserId(), timeSend, PAGE_SIZE);
                    else
                        temps = ChatMessageDao.getInstance().getSingleChatMessageForLTTimeSend(friend.getUserId(),friend.getDomain(), timeSend, PAGE_SIZE);
                }
                // Reversing happens off the UI thread, so the block arrives ready to be inserted
                // in one call.
                Collections.reverse(temps);
                List<ChatMessage> finalTemps = temps;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalTemps != null && finalTemps.size() > 0) {

                            // Prepending keeps older pages above the rows already shown, since
                            // each unanchored load asks for messages older than the current first
                            // one.
                            mChatMessages.addAll(0, finalTemps);
                            if(chatMessage != null){
                                int size2 = mChatMessages.size();
                                int position = -1;
                                for(int i = 0; i < size2; i++){
                                    // The anchor is matched by _id; if it is not found, the view
                                    // is told position 0.
                                    if(mChatMessages.get(i).get_id() == chatMessage.get_id()){
                                        position = i;
                                        break;
                                    }
                                }
                                if(position != -1){
                                    iChatView.loadDataSuccess(position);
                                }else {
                                    iChatView.loadDataSuccess(0);
                                }
                            }else {
                                // With 40 rows already held and 40 more prepended, this reports
                                // 39, the last new row, which sits just above the rows that were
                                // on screen.
                                iChatView.loadDataSuccess(finalTemps.size() - 1);
                            }
                        } else {
                            iChatView.loadDataSuccess(0);
                        }
                    }
                });
            }

        });
    }
    /**
     * Only the handler's thread changes this list, after each background query finishes.
     */
    private List<ChatMessage> mChatMessages = new ArrayList<>();


    /**
     * Returns the live list rather than a copy, so the caller sees every later prepend.
     */
    public List<ChatMessage> getChatMessages() {
        return mChatMessages;
    }

}
