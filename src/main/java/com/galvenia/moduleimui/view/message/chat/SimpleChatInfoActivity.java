/*
 * Closes at once unless both extras are present, then sets the icon and name by Status and wires
 * two rows. The search row opens the message search details for this chat. The clear row asks for
 * confirmation first. On confirm it resets the friend's message fields, deletes the chat's message
 * table, and posts ClearChatMessageEvent with the user id and a MessageMsgUiUpdateEvent. Open
 * screens subscribed to these events, such as MessageFragment, then reload.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarycommonui.dialog.TipsDialog;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.event.MessageMsgUiUpdateEvent;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ClearChatMessageEvent;

/**
 * The info screen of the two chats that have no person or room behind them: the file transfer chat
 * with oneself and the system messages (10005). It offers searching the chat's history and
 * clearing it. Extras: "STATUS" (Status), "FRIEND" (the chat's Friend).
 */
@Route(path = "/im/chat/simpleInfo")
public class SimpleChatInfoActivity extends BaseTopbarActivity<BasePresenter> {

    /** Which chat the screen is about. */
    public enum Status {
        FILE_TRANSFER, SYSTEM_MSG
    }

    /**
     * Any value other than FILE_TRANSFER gets the system message look.
     */
    private Status status;
    private Friend friend;
    /**
     * Built on the first clear tap and reused on later ones.
     */
    private TipsDialog clearChatTipsDialog;

    @Override
    protected void setPresenter() {
        presenter = new BasePresenter();
    }

    @Override
    public void handleBundle(Bundle bundle) {
        status = (Status) bundle.getSerializable("STATUS");
        friend = (Friend) bundle.getSerializable("FRIEND");
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.chat_info);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_simple_chat_info;
    }

    @Override
    public void init() {
        // With this check passed, the click handlers below can use friend without checking for
        // null.
        if (friend == null || status == null) {
            finish();
            return;
        }
        ImageView ivHead = findViewById(R.id.iv_head);
        TextView tvName = findViewById(R.id.tv_name);
        if (status == Status.FILE_TRANSFER) {
            ivHead.setImageResource(R.drawable.icon_file_transfer);
            tvName.setText(R.string.file_transfer);
        } else {
            ivHead.setImageResource(R.drawable.icon_message_system);
            tvName.setText(R.string.system_message);
        }
        // Passes the Friend itself along with its domain, room flag and user id as separate
        // extras.
        findViewById(R.id.rl_search_content).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", friend);
            bundle.putString("searchdetail_ibcdomain", friend.getDomain());
            bundle.putInt("searchdetail_roomflag", friend.getRoomFlag());
            bundle.putString("searchdetail_searchtext", "");
            bundle.putString("searchdetail_friendid", friend.getUserId());
            ModuleIMUIManager.imViewTransferService.transferToSearchMessageDetailsView(this, bundle);
        });
        findViewById(R.id.rl_clear_chat).setOnClickListener(v -> showClearChatDialog());
    }

    private void showClearChatDialog() {
        // Builds the dialog lazily, so later taps show the same instance.
        if (clearChatTipsDialog == null) {
            clearChatTipsDialog = new TipsDialog.Build(this)
                    .setCancelable(true)
                    .setContent(getString(R.string.dialog_content_clear_chat_logs))
                    .setDialogClickListener(new SimpleDialogClickListener() {
                        @Override
                        public void onRightButtonClick(Dialog dialog) {
                            super.onRightButtonClick(dialog);
                            // The database is cleared before either event is posted, so listeners
                            // that reload on them read the emptied data.
                            FriendDao.getInstance().resetFriendMessage(friend.getUserId());
                            ChatMessageDao.getInstance().deleteSingleMessageTable(friend.getUserId(), friend.getDomain());
                            ClearChatMessageEvent.post(new ClearChatMessageEvent(friend.getUserId()));
                            // MessageFragment reloads on both of these events, so the conversation
                            // list refreshes too.
                            MessageMsgUiUpdateEvent.post(new MessageMsgUiUpdateEvent());
                        }
                    })
                    .build();
        }
        clearChatTipsDialog.show();
    }

    @Override
    public void destroy() {
    }
}
