/*
 * Loads the read receipts, the unread receipts and the room's member list from the database once
 * in init, and writes their counts on the two tabs. Each tab click hands the adapter one receipt
 * list together with the members. Tapping a member looks them up in the local friend table under
 * the logged-in user's domain. If found, the friend info screen opens; otherwise the base info
 * screen opens with the ids.
 */
package com.galvenia.moduleimui.view.message.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.GroupMembersDao;
import com.galvenia.moduledatabase.dao.ReceiptMessageDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduleim.ModuleIMManager;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.view.message.chat.adapter.GroupReadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Who in a room has read one of the user's messages: the members with a read receipt (type 26)
 * and those still without (27), from the room's receipt table, one list at a time behind two tabs.
 * A member opens their info. Extras: KEY_ROOM_ID (the room id, key of the member list), KEY_ID
 * (the room jid, key of the receipt table), KEY_PACKET_ID (the message).
 */
@Route(path = "/im/message/chatReadList")
public class GroupChatReadListActivity extends BaseTopbarActivity<BasePresenter> {

    private String roomId;
    private String roomJid;
    private String packetId;
    private TextView tvRead;
    private TextView tvUnread;
    /**
     * Created with the field, so the click listener and showList always have an adapter to use.
     */
    private final GroupReadAdapter adapter = new GroupReadAdapter();
    /**
     * Start empty, so a DAO that returns null still gives a count of 0 and an empty tab.
     */
    private List<ReceiptMessage> readList = new ArrayList<>();
    private List<ReceiptMessage> unreadList = new ArrayList<>();
    /**
     * Handed to the adapter together with whichever receipt list is showing.
     */
    private List<RoomMember> members;

    @Override
    protected void setPresenter() {
        presenter = new BasePresenter();
    }

    @Override
    public void handleBundle(Bundle bundle) {
        roomId = bundle.getString("KEY_ROOM_ID");
        roomJid = bundle.getString("KEY_ID");
        packetId = bundle.getString("KEY_PACKET_ID");
    }

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.chat_read_list_title);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_group_chat_read_list;
    }

    @Override
    public void init() {
        tvRead = findViewById(R.id.tv_read);
        tvUnread = findViewById(R.id.tv_unread);
        RecyclerView rvMembers = findViewById(R.id.rv_members);
        rvMembers.setLayoutManager(new LinearLayoutManager(this));
        rvMembers.setAdapter(adapter);
        adapter.setItemClickListener((pos, userId) -> openMember(userId));

        // The receipt table is queried by the room jid, while the member list is queried by the
        // room id.
        List<ReceiptMessage> read = ReceiptMessageDao.getInstance().getReceiptMessages(roomJid, packetId, 26);
        List<ReceiptMessage> unread = ReceiptMessageDao.getInstance().getReceiptMessages(roomJid, packetId, 27);
        // A null result keeps the empty default list.
        if (read != null) {
            readList = read;
        }
        if (unread != null) {
            unreadList = unread;
        }
        members = GroupMembersDao.getInstance().getRoomMembers(roomId);
        // The counts are fixed when the screen opens and are not refreshed while it stays open.
        tvRead.setText(getString(R.string.chat_read_count, readList.size()));
        tvUnread.setText(getString(R.string.chat_unread_count, unreadList.size()));
        tvRead.setOnClickListener(v -> showList(true));
        tvUnread.setOnClickListener(v -> showList(false));
        // The read tab is the one shown first.
        showList(true);
    }

    private void showList(boolean read) {
        // The selected state marks which tab is active, and exactly one tab is selected at a time.
        tvRead.setSelected(read);
        tvUnread.setSelected(!read);
        adapter.setData(read ? readList : unreadList, members);
    }

    private void openMember(String userId) {
        // The lookup always uses the logged-in user's domain, not one from the receipt.
        String domain = ModuleIMManager.imUserConfig.loginUser.getDomain();
        Friend friend = FriendDao.getInstance().getFriend(userId, domain);
        Bundle bundle = new Bundle();
        // A known friend opens with the Friend object and the room id. An unknown user opens with
        // the user id, the domain and the room id as separate extras.
        if (friend != null) {
            bundle.putSerializable("data", friend);
            bundle.putString("room_id", roomId);
            ModuleIMUIManager.imViewTransferService.transferToFriendInfoView(this, bundle);
        } else {
            bundle.putString("key_userid", userId);
            bundle.putString("key_domain", domain);
            bundle.putString("key_roomid", roomId);
            ModuleIMUIManager.imViewTransferService.transferToBaseinfoView(this, bundle);
        }
    }

    @Override
    public void destroy() {
    }
}
