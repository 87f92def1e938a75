/*
 * Loads one friend's chat history in pages of 40 and keeps the list that the chat screen shows.
 * Each load runs on a pooled thread, queries messages below mOldestId and reverses them so the
 * oldest comes first. The result is posted through a Handler, which inserts the page at the front
 * of the list and reports the count to the view. setFriend must come before any loadDatasNew call,
 * because the query uses the friend's id.
 */
package com.galvenia.modulesmsui.view.chat;

import android.os.Handler;

import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsChatPresenter extends BasePresenter {
    private static final int PAGE_SIZE = 40;
    private List<ChatMessage> mChatMessages = new ArrayList<>();
    /**
     * Guards mOldestId so that page loads run one after another.
     */
    private final Object mLoadLock = new Object();
    /**
     * Holds the id of the oldest message loaded so far; it is 0 before the first load and -1 once
     * a query returns nothing.
     */
    private int mOldestId = 0;
    /**
     * Bound to the looper of the thread that constructs the presenter; posted results run on that
     * thread.
     */
    private Handler handler = new Handler();
    private Friend friend;

    private ISmsChatView iSmsChatView;

    public SmsChatPresenter(ISmsChatView iSmsChatView) {
        this.iSmsChatView = iSmsChatView;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
        loadDatasNew();
    }

    public void loadDatasNew() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<ChatMessage> temps;
                synchronized (mLoadLock) {
                    // 0 on the first load. After that it is the _id of the oldest message loaded,
                    // so each refresh loads the page before it.
                    int lastId = mOldestId;
                    temps = ChatMessageDao.getInstance().getSmsChatMessageForLTID(friend.getUserId(), lastId, PAGE_SIZE);
                    // Reversing puts the page's oldest message at index 0. Example: if ids 80 down
                    // to 41 come back, they become 41..80, mOldestId becomes 41, and the next pull
                    // asks for ids below 41.
                    Collections.reverse(temps);
                    if (temps.size() > 0) {
                        mOldestId = temps.get(0).get_id();
                    } else {
                        // Nothing older is left; messages added later have larger ids.
                        mOldestId = -1;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (temps != null) {
                            // Inserting at index 0 keeps older pages above the messages already
                            // shown.
                            mChatMessages.addAll(0, temps);
                            iSmsChatView.loadDataSuccess(temps.size());
                        } else {
                            iSmsChatView.loadDataSuccess(0);
                        }
                    }
                });
            }
        });
    }

    public List<ChatMessage> getmChatMessages() {
        return mChatMessages;
    }
}
