/*
 * Robolectric tests that drive the contact and room screens while the app talks to real servers
 * through ImuiWorld, logged in as Ann. Each test stores local rows through the DAOs, starts a
 * screen, clicks through it, waits with ImuiWorld.await, and then checks the database, the views,
 * or the server's own answer fetched with ImuiWorld.call. ImuiWorld.start runs before every test,
 * and finish runs once after the whole class. Only the room test opens the XMPP connection.
 */
package com.galvenia.moduleimui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.libraryeventbus.bean.MucRoomMember;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.InviteUserBean;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.LocalContactDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.LocalContact;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduleimui.view.contact.company.CompanyListActivity;
import com.galvenia.moduleimui.view.contact.friendinfonew.FriendInfoMoreActivity;
import com.galvenia.moduleimui.view.contact.invitecontacts.InviteContactsActivity;
import com.galvenia.moduleimui.view.contact.phonecontacts.PhoneContactsActivity;
import com.galvenia.moduleimui.view.room.createroom.CreateRoomActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts and rooms against the backend stand-in (and the XMPP server for rooms), logged in as
 * Ann: asking a phone contact for friendship, deleting a friend, creating a room with two friends,
 * the people Ann invited, opening the company directory.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndRoomsServerTest {

    @Before
    public void setUp() throws Exception {
        ImuiWorld.start();
    }

    @AfterClass
    public static void tearDown() {
        // Static and @AfterClass, so it runs once after all tests, unlike start, which runs before
        // each one.
        ImuiWorld.finish();
    }

    /** A phone contact, and the app's row for the user the server knows under that number. */
    private static Friend contact(String userId, String name, String phone, int status) {
        ArrayList<LocalContact> contacts = new ArrayList<>();
        LocalContact contact = new LocalContact();
        contact.setNickName(name);
        contact.setRemarkName(name);
        contact.setTelephone(phone);
        // The local id "c" + phone keeps each contact's id distinct by number.
        contact.setLocalId("c" + phone);
        contacts.add(contact);
        LocalContactDao.getInstance().addLocalContacts(contacts);
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setDomain(ImuiWorld.DOMAIN);
        friend.setNickName(name);
        friend.setToTelephone(phone);
        // The caller picks the status: these tests use 3 for an app user who is not yet a friend
        // and 2 for a friend.
        friend.setStatus(status);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        return friend;
    }

    @Test
    public void aPhoneContactWhoUsesTheAppIsAskedForFriendship() {
        // status 3: Bob uses the app and is no friend yet
        contact(ImuiWorld.bobId, "Bob", ImuiWorld.bobPhone, 3);
        // The screen is opened with "key_from_add" set to true.
        Intent intent = new Intent().putExtra("key_from_add", true);
        PhoneContactsActivity activity = Robolectric.buildActivity(PhoneContactsActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        // rowOf returns a value above 0 only once Bob's row exists, because row 0 is the search
        // head.
        ImuiWorld.await(() -> rowOf(listView, "Bob") > 0, 10);
        TextView action = listView.getAdapter().getView(rowOf(listView, "Bob"), null, listView).findViewById(R.id.tv_action);
        assertEquals(activity.getString(R.string.add), action.getText().toString());

        action.performClick();
        // The click leads, once the round trip completes, to Bob's stored status changing from 3
        // to 1. The row is built again afterwards because the old view does not show the new
        // label.
        ImuiWorld.await(() -> FriendDao.getInstance().getFriend(ImuiWorld.bobId, ImuiWorld.DOMAIN).getStatus() == 1, 20);
        action = listView.getAdapter().getView(rowOf(listView, "Bob"), null, listView).findViewById(R.id.tv_action);
        assertEquals(activity.getString(R.string.need_verify), action.getText().toString());
        NewFriendMessage request = null;
        // The loop keeps the last request that matches Bob.
        for (NewFriendMessage message : NewFriendDao.getInstance().getAllNewFriendMsg()) {
            if (ImuiWorld.bobId.equals(message.getUserId())) {
                request = message;
            }
        }
        assertNotNull(request);
        assertEquals(503, request.getType());
    }

    /** The list position of the contact shown under name, or -1 (row 0 is the search head). */
    private static int rowOf(ListView listView, String name) {
        // Starts at 1 to skip the search head, and builds a fresh view for each row to read its
        // name.
        for (int i = 1; i < listView.getAdapter().getCount(); i++) {
            TextView shown = listView.getAdapter().getView(i, null, listView).findViewById(R.id.tv_name);
            if (name.equals(shown.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aDeletedFriendLeavesWithTheirRequestsAndChat() {
        // Dave is a friend (status 2) with one chat message and one request of type 508, all of
        // which the deletion must remove.
        Friend dave = contact(ImuiWorld.daveId, "Dave", ImuiWorld.davePhone, 2);
        ChatMessage message = new ChatMessage();
        message.setPacketId("p-dave-1");
        message.setFromUserId(ImuiWorld.daveId);
        message.setType(1);
        message.setContent("hi");
        message.setTimeSend(DateUtil.sk_time_current_time() - 60);
        ChatMessageDao.getInstance().saveNewSingleChatMessage(ImuiWorld.daveId, message, ImuiWorld.DOMAIN);
        NewFriendMessage request = new NewFriendMessage();
        request.setUserId(ImuiWorld.daveId);
        request.setIbcdomain(ImuiWorld.DOMAIN);
        request.setPacketId("p-dave-2");
        request.setType(508);
        request.setTimeSend(DateUtil.sk_time_current_time() - 60);
        NewFriendDao.getInstance().createOrUpdateNewFriend(request);
        // This precondition makes the isEmpty check after deletion show a real removal, not a chat
        // that was never saved.
        assertEquals(1, ChatMessageDao.getInstance().getAllSingleChatMessages(ImuiWorld.daveId, ImuiWorld.DOMAIN).size());

        Intent intent = new Intent().putExtra("data", dave);
        FriendInfoMoreActivity activity = Robolectric.buildActivity(FriendInfoMoreActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_delete).performClick();
        // The right button of the confirm dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_button).performClick();
        // The screen finishes only after the deletion completes, so the checks below run after it.
        ImuiWorld.await(activity::isFinishing, 20);

        assertNull(FriendDao.getInstance().getFriend(ImuiWorld.daveId, ImuiWorld.DOMAIN));
        assertTrue(ChatMessageDao.getInstance().getAllSingleChatMessages(ImuiWorld.daveId, ImuiWorld.DOMAIN).isEmpty());
        // No request from Dave may remain, whatever its type.
        for (NewFriendMessage left : NewFriendDao.getInstance().getAllNewFriendMsg()) {
            assertTrue(!ImuiWorld.daveId.equals(left.getUserId()));
        }
    }

    @Test
    public void aRoomIsCreatedWithTwoFriends() throws Exception {
        // Creating the room goes through the XMPP server as well, so this test connects first.
        ImuiWorld.connect();
        contact(ImuiWorld.bobId, "Bob", ImuiWorld.bobPhone, 2);
        contact(ImuiWorld.carolId, "Carol", ImuiWorld.carolPhone, 2);
        CreateRoomActivity activity = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listview);
        // the head (company entry) and the two friends
        ImuiWorld.await(() -> listView.getAdapter().getCount() == 3, 10);
        // Clicks positions 1 and 2, skipping the head at 0, to select both friends.
        for (int position = 1; position <= 2; position++) {
            View row = listView.getAdapter().getView(position, null, listView);
            listView.performItemClick(row, position, position);
        }
        TextView ok = activity.findViewById(R.id.v_ok);
        // The confirm button counts the selection: confirm followed by "(2)".
        assertEquals(activity.getString(R.string.confirm) + "(2)", ok.getText().toString());

        ok.performClick();
        ImuiWorld.await(activity::isFinishing, 30);
        List<Friend> rooms = FriendDao.getInstance().getAllRooms();
        assertEquals(1, rooms.size());
        Friend room = rooms.get(0);
        // The default room name joins Ann's, Bob's and Carol's nicknames with "、" in that order.
        assertEquals("Ann、Bob、Carol", room.getNickName());
        // the chat of the new room is opened
        assertEquals(room.getUserId(), ImuiWorld.lastScreen("chat")[1]);
        // Asks the server itself for the room, so the check covers what was stored there and not
        // just the local row.
        MucRoom stored = ImuiWorld.call(c -> LibraryNetworkManager.networkService.getRoomInfos(room.getRoomId(), c));
        Set<String> members = new HashSet<>();
        for (MucRoomMember member : stored.getMembers()) {
            members.add(member.getUserId());
        }
        assertTrue(members.contains(ImuiWorld.myId));
        assertTrue(members.contains(ImuiWorld.bobId));
        assertTrue(members.contains(ImuiWorld.carolId));
    }

    @Test
    public void thePeopleAnnInvitedAreListedInOrderAllAtOnce() {
        // Invites sent in the order 103, 101, 102. The list is expected in ascending order, so it
        // is sorted rather than shown in invitation order.
        for (String phone : new String[]{"13800300103", "13800300101", "13800300102"}) {
            ImuiWorld.<InviteUserBean>call(c -> LibraryNetworkManager.networkService.inviteFriend(phone, c));
        }
        // the list is watched from its creation, before the server's answer can come in
        ActivityController<InviteContactsActivity> controller = Robolectric.buildActivity(InviteContactsActivity.class).create();
        ListView listView = controller.get().findViewById(R.id.listview);
        List<Integer> handedOver = new ArrayList<>();
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Records the row count of each hand-over, minus the search head.
                handedOver.add(listView.getAdapter().getCount() - 1);
            }
        });
        controller.start().postCreate(null).resume().visible();
        // the search head and the three invited
        ImuiWorld.await(() -> listView.getAdapter().getCount() == 4, 20);
        long end = System.currentTimeMillis() + 1000;
        // Waits one more second so a late second hand-over would still be recorded.
        ImuiWorld.await(() -> System.currentTimeMillis() > end, 5);
        // Exactly one change, carrying all three people, so the list arrives whole and not one by
        // one.
        assertEquals(Arrays.asList(3), handedOver);
        for (int position = 1; position <= 3; position++) {
            TextView name = listView.getAdapter().getView(position, null, listView).findViewById(R.id.tv_name);
            // Rows 1 to 3 show 13800300101 to 13800300103, which is the ascending order.
            assertEquals("1380030010" + position, name.getText().toString());
        }
    }

    @Test
    public void theCompanyDirectoryShowsTheUsersOfTheDomain() {
        // Opened with no extras, so the screen uses its default type.
        CompanyListActivity activity = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
        ExpandableListView listView = activity.findViewById(R.id.listview);
        // the company, then its users but Ann herself
        ImuiWorld.await(() -> listView.getExpandableListAdapter() != null
                && listView.getExpandableListAdapter().getChildrenCount(0) >= 3, 20);
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        TextView title = adapter.getGroupView(0, true, null, listView).findViewById(R.id.tv_company_title);
        // The company title is the domain name itself.
        assertEquals(ImuiWorld.DOMAIN, title.getText().toString());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            TextView name = adapter.getChildView(0, i, false, null, listView).findViewById(R.id.tv_user_name);
            names.add(name.getText().toString());
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Bob", "Carol", "Dave")));
        assertTrue(names.toString(), !names.contains("Ann"));
    }
}
