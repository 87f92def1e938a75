/*
 * Keeps the list of recent SMS conversations for ISmsView and refreshes it off the main thread.
 * When ChannelUtil.action_sms is set, construction imports offline SMS into the chat database,
 * marks senders unread and then reloads. loadDataFromDB on its own reads recent friends, swaps in
 * local contact names, and replaces the list contents on the handler's thread before calling
 * updateApdater. The list instance is created once and returned by getData, so the view's adapter
 * and this class share it.
 */
package com.galvenia.modulesmsui.view.smsfragement;

import android.os.Handler;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.CachedThreadPoolUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.bean.event.SmsNumUpdateEvent;
import com.galvenia.modulesms.utils.SmsManagerUtils;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.utils.BeanConverterUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsPresenter extends BasePresenter {


    private ISmsView iSmsView;
    private List<Friend> smsDataList;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter;
     * smsDataList is only rewritten in runnables posted to it.
     */
    private Handler handler = new Handler();

    public SmsPresenter(ISmsView iSmsView) {
        this.iSmsView = iSmsView;
        smsDataList = new ArrayList<>();
        if (ChannelUtil.action_sms) {
            loadData();
        }
    }

    private void loadData() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<SmsMessage> offlineSms = SmsManagerUtils.getInstance().getOfflineSms(LibraryCommonManager.appContext);

                if (offlineSms != null) {
                    for (SmsMessage smsMessage : offlineSms) {
                        ChatMessage chatMessage = BeanConverterUtils.convertTo(smsMessage);
                        chatMessage.setMySend(false);

                        // The sender is marked unread only when saveNewSmsMessage returns true.
                        if (ChatMessageDao.getInstance().saveNewSmsMessage(chatMessage.getFromUserId(), chatMessage)) {
                            markUnread(chatMessage.getFromUserId());
                        }
                    }
                }
                // The reload runs after the import loop, on the same worker, so the list it reads
                // includes the messages just saved.
                loadDataFromDB();
            }
        });

    }

    private void markUnread(String userId) {
        // If the user is currently chatting with this sender, neither the unread mark nor the
        // count event is produced.
        if (ModuleSmsUIManager.chatFriend != null && ModuleSmsUIManager.chatFriend.getUserId().equals(userId)) {
            //正在聊天就不显示新消息
            return;
        }
        FriendDao.getInstance().markUserMessageUnRead(userId);
        SmsNumUpdateEvent.post(new SmsNumUpdateEvent());
    }

    public void loadDataFromDB() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Friend> list = FriendDao.getInstance().getNearlyFriendSms();

                if (list != null) {
                    for (Friend friend : list) {
                        LocalContact contactsFromPhone = LocalContactDao.getInstance().getLocalContactsFromPhone(friend.getUserId());
                        if (contactsFromPhone != null) {
                            // When a local contact matches the user id, its name overrides the
                            // remark name shown in the list.
                            friend.setRemarkName(contactsFromPhone.getShowName());

                        }
                    }
                    // A null list from the DAO leaves the current data and view untouched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling the list, instead of reassigning it, keeps
                            // the same object the adapter holds.
                            smsDataList.clear();
                            smsDataList.addAll(list);
                            iSmsView.updateApdater();
                        }
                    });
                }
            }
        });
    }

    public List<Friend> getData() {
        return smsDataList;
    }
}
