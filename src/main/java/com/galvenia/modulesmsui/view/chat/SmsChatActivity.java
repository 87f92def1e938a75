/*
 * Chat screen for one friend's SMS thread. It reads the Friend from the launch bundle and
 * publishes it as ModuleSmsUIManager.chatFriend, so SmsService skips unread marking for that
 * sender. It shows the presenter's message list, which pull-to-refresh extends with older pages.
 * Sending goes through ModuleSmsManager, and the built message is saved and appended locally.
 * Incoming messages, status changes, burn flags and deletions arrive as bus events and edit the
 * same list in place before the view is refreshed. Registration in init and unregistration in
 * destroy bracket those handlers.
 */
package com.galvenia.modulesmsui.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baoyz.widget.PullRefreshLayout;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.libraryeventbus.EventBusUtil;
import com.galvenia.libraryeventbus.event.SmsLoadDataFromDBEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.bean.event.SmsNumUpdateEvent;
import com.galvenia.modulesms.service.ISmsFuctionService;
import com.galvenia.modulesmsui.ModuleSmsUIManager;
import com.galvenia.modulesmsui.R;
import com.galvenia.modulesmsui.event.MessageNeedFireEvent;
import com.galvenia.modulesmsui.event.MessageStatusChangeEvent;
import com.galvenia.modulesmsui.event.SmsDeleteEvent;
import com.galvenia.modulesmsui.event.SmsReciverEvent;
import com.galvenia.modulesmsui.service.ISmsViewInternalTransferService;
import com.galvenia.modulesmsui.utils.BeanConverterUtils;
import com.galvenia.modulesmsui.view.chat.widget.ChatSmsBottomView;
import com.galvenia.modulesmsui.view.chat.widget.ChatSmsContentView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = ISmsViewInternalTransferService.SMS_CHAT_PATH)
public class SmsChatActivity extends BasePresenterActivity<SmsChatPresenter> implements ISmsChatView, ChatSmsBottomView.ChatBottomSmsInterface, View.OnClickListener, ChatSmsContentView.SmsEventListener {

    /**
     * Bundle key under which the Friend to chat with is passed to this screen.
     */
    public static String KEY_USER = "key_user";

    private Friend friend;

    private PullRefreshLayout pullrefreshlayout;
    private LinearLayout mjt_chat_back;
    private TextView mjt_user_info;
    private ChatSmsContentView chatSmsContentView;
    private ChatSmsBottomView chatSmsBottomView;

    /**
     * Only one of these two icons is visible at a time, and which one is shown matches the value
     * of fireMessage.
     */
    private ImageView sms_burn;
    private ImageView sms_burn_open;

    /**
     * 1 when the next sent message should burn after reading, 0 otherwise; only the two burn icons
     * change it.
     */
    private int fireMessage;//需要阅后即焚

    @Override
    protected void setPresenter() {
        presenter = new SmsChatPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        // The friend must be present: init, sendSms and every bus handler dereference it without a
        // null check.
        friend = (Friend) bundle.getSerializable(KEY_USER);
        // Set here and cleared in destroy; while it matches a sender, SmsService does not mark
        // that sender unread.
        ModuleSmsUIManager.chatFriend = friend;
    }

    @Override
    public void init() {
        // Pairs with unregister in destroy; without it none of the @Subscribe handlers below
        // receive events.
        EventBusUtil.register(this);
        StatusBarUtil.setStatusBar(this);

        pullrefreshlayout = findViewById(R.id.pullrefreshlayout);
        mjt_user_info = findViewById(R.id.mjt_user_info);
        chatSmsContentView = findViewById(R.id.chat_content_sms_view);
        chatSmsBottomView = findViewById(R.id.chat_bottom_sms_view);
        sms_burn = findViewById(R.id.sms_burn);
        sms_burn_open = findViewById(R.id.sms_burn_open);
        mjt_chat_back = findViewById(R.id.mjt_chat_back);

        mjt_chat_back.setOnClickListener(this);
        sms_burn.setOnClickListener(this);
        sms_burn_open.setOnClickListener(this);
        chatSmsBottomView.setChatBottomSmsInterface(this);
        chatSmsContentView.setSmsEventListener(this);

        // TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list is already showing its
        // last row.
        chatSmsContentView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        chatSmsContentView.setmFriendID(friend.getUserId());

        // Opening the chat clears this friend's unread state; the two events posted below make
        // other screens reload and recount.
        FriendDao.getInstance().markUserMessageRead(friend.getUserId());
        mjt_user_info.setText(friend.getShowName());

        // The list is still empty here; the first page arrives after setFriend at the end of init
        // starts loadDatasNew.
        chatSmsContentView.setData(presenter.getmChatMessages());

        pullrefreshlayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull loads the page older than the oldest message already in the list.
                presenter.loadDatasNew();
            }
        });

        SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());
        SmsNumUpdateEvent.post(new SmsNumUpdateEvent());
        // Called last because setFriend starts the first page load, whose background query needs
        // the friend's id.
        presenter.setFriend(friend);
    }

    @Override
    public void destroy() {
        EventBusUtil.unregister(this);
        ModuleSmsUIManager.chatFriend = null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sms_chat;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mjt_chat_back) {
            // Hides the soft keyboard from the input view's window before finishing the screen.
            InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (iMM != null) {
                iMM.hideSoftInputFromWindow(chatSmsBottomView.getWindowToken(), 0);
            }
            finish();
        } else if (id == R.id.sms_burn) {
            // Turns burn mode on: the icons swap, the input shows the burn hint text and
            // fireMessage becomes 1; the branch below reverses all three.
            sms_burn_open.setVisibility(View.VISIBLE);
            sms_burn.setVisibility(View.GONE);
            chatSmsBottomView.setSms_chat_edit(getResources().getString(R.string.send_burn_sms));
            setFireMessage(1);
        } else if (id == R.id.sms_burn_open) {
            sms_burn.setVisibility(View.VISIBLE);
            sms_burn_open.setVisibility(View.GONE);
            chatSmsBottomView.setSms_chat_edit("");
            setFireMessage(0);
        }
    }


    /**
     * 发送短信
     *
     * @param sendMsg
     */
    @Override
    public void sendSms(final String sendMsg) {
        // The friend's user id is passed as the destination and fireMessage == 1 as the burn flag.
        // The callback receives the built SmsMessage and may run off the main thread, which is why
        // the list change is posted with runOnUiThread.
        ModuleSmsManager.smsFuctionService.sendSms(friend.getUserId(), sendMsg, null, fireMessage == 1, new ISmsFuctionService.SmsMessageBuilt() {
            @Override
            public void onSmsMessageBuilt(SmsMessage smsMessage) {
                final ChatMessage message = BeanConverterUtils.convertTo(smsMessage);
                message.setMySend(true);
                // Saved as this user's own message; the list is changed only if the DAO reports
                // success.
                boolean flag = ChatMessageDao.getInstance().saveNewSmsMessage(message.getFromUserId(), message);
                if (flag) {
                    SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());
                    SmsChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Changes to the list happen on the UI thread, like those in the bus
                            // handlers.
                            presenter.getmChatMessages().add(message);
                            chatSmsContentView.notifyDataSetInvalidated(false);

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSendAgain(ChatMessage chatMessage) {
        // Converting back keeps the packet id as messageId, so the resend refers to the same
        // stored message and later status events still match it.
        ModuleSmsManager.smsFuctionService.reSendSms(BeanConverterUtils.convetTo(chatMessage));
    }

    /**
     * 处理信息阅后即焚事件
     *
     * @param messageNeedFireEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerMessageNeedFireEvent(MessageNeedFireEvent messageNeedFireEvent) {
        String packetID = messageNeedFireEvent.getPacketID();
        int needfire = messageNeedFireEvent.getNeedfire();
        int myNeedFire = messageNeedFireEvent.getMyNeedFire();

        // Linear scan by packet id that skips rows without one; only the first match is updated
        // before the loop stops.
        for (int i = 0; i < presenter.getmChatMessages().size(); i++) {
            ChatMessage tcp = presenter.getmChatMessages().get(i);
            if (tcp.getPacketId() != null && tcp.getPacketId().equals(packetID)) {
                tcp.setNeedfire(needfire);
                tcp.setMyneedfire(myNeedFire);
                chatSmsContentView.notifyDataSetInvalidated(false);
                break;
            }
        }
    }

    /**
     * 短信收到
     *
     * @param smsReciverEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSmsReciver(SmsReciverEvent smsReciverEvent) {
        // Only messages from this friend are appended; messages from other senders were already
        // marked unread by SmsService.
        if (friend.getUserId().equals(smsReciverEvent.getUserId())) {
            presenter.getmChatMessages().add(smsReciverEvent.getChatMessage());
            chatSmsContentView.notifyDataSetInvalidated(false);
        }
    }

    /**
     * 短信状态发生改变
     *
     * @param messageStatusChangeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusChange(MessageStatusChangeEvent messageStatusChangeEvent) {
        // Events for other conversations are ignored; in this one, the first message with the
        // matching packet id takes the new status.
        if (friend.getUserId().equals(messageStatusChangeEvent.getUserId())) {
            for (ChatMessage chatMessage : presenter.getmChatMessages()) {
                if (chatMessage.getPacketId() != null && chatMessage.getPacketId().equals(messageStatusChangeEvent.getMessageId())) {
                    chatMessage.setMessageState(messageStatusChangeEvent.getStatus());
                    chatSmsContentView.notifyDataSetInvalidated(false);
                    break;
                }
            }
        }
    }

    /**
     * 处理删除事件
     *
     * @param smsDeleteEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSMsDeleteEvent(SmsDeleteEvent smsDeleteEvent) {
        int position = smsDeleteEvent.getPosition();
        String packetId = smsDeleteEvent.getPacketID();

        boolean isLastOne = false;
        // Finds the deleted row by packet id; the event's position is used only to choose the
        // message reported to FriendDao as the new last one.
        for (int i = 0; i < presenter.getmChatMessages().size(); i++) {
            ChatMessage temp = presenter.getmChatMessages().get(i);
            if (temp.getPacketId() != null && temp.getPacketId().equals(packetId)) {
                //假如删除的时候只有一条消息
                if (presenter.getmChatMessages().size() == 1) {
                    // With a single message, position must be 0, and isLastOne is true only in
                    // this case because the list becomes empty after removal.
                    temp = presenter.getmChatMessages().get(position);
                    isLastOne = true;
                } else {
                    isLastOne = false;
                    // Example with 5 messages: position 4 deletes the last one, so index 3 becomes
                    // the new last; position 1 leaves index 4 as the last.
                    if (position == presenter.getmChatMessages().size() - 1) {
                        temp = presenter.getmChatMessages().get(position - 1);
                    } else
                        temp = presenter.getmChatMessages().get(presenter.getmChatMessages().size() - 1);
                }
                // Updates the friend's last-message summary with the message chosen above.
                FriendDao.getInstance().updateLastSms(friend.getUserId(), temp, isLastOne);
                // Removes the matched index i, not position.
                presenter.getmChatMessages().remove(i);
                chatSmsContentView.notifyDataSetInvalidated(false);
                // Lets other screens reload from the database after the deletion.
                SmsLoadDataFromDBEvent.post(new SmsLoadDataFromDBEvent());
            }
        }
    }

    private void setFireMessage(int fireMessage) {
        this.fireMessage = fireMessage;
    }

    @Override
    public void loadDataSuccess(final int position) {
        // position is the number of rows just inserted at the front and is passed on to
        // updateDatas; the refresh spinner stops even when the count is zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSmsContentView.updateDatas(position);
                pullrefreshlayout.setRefreshing(false);
            }
        });
    }
}
