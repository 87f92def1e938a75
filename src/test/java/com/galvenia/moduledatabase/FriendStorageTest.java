/*
 * Tests FriendDao's contact rows and NewFriendDao's friend-request rows in one user's database.
 * The first test covers saving by user id, remark names shown in place of nicknames, search by
 * name or phone, relation status, unread counters and delete. The second takes one user's requests
 * through asking and accepting. It shows that the request list keeps a single row for that user,
 * that a later request cannot move an accepted relation back, and that deletion is bounded by send
 * time.
 */
package com.galvenia.moduledatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.NewFriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.NewFriendMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts and friend requests, as the contact screens and IMService keep them. */
@RunWith(RobolectricTestRunner.class)
public class FriendStorageTest {

    /**
     * Closes the database after every test so that the next test's open starts from a closed
     * state.
     */
    @After
    public void close() {
        ModuleDatabaseManager.closeDatabase();
    }

    @Test
    public void friendsAreAddedUpdatedSearchedAndDeleted() {
        assertTrue(TestDatabase.open("friends"));
        FriendDao dao = FriendDao.getInstance();
        dao.createOrUpdateFriend(TestDatabase.user("f2", "a.b", "Bob", "139"));
        dao.createOrUpdateFriend(TestDatabase.user("f3", "a.b", "Carol", "137"));
        // the same user and domain again replaces the row instead of adding one
        Friend again = TestDatabase.user("f2", "a.x", "Bobby", "139");
        dao.createOrUpdateFriend(again);
        assertEquals(2, dao.getAllContacts().size());
        assertEquals("Bobby", dao.getFriend("f2", "a.b").getNickName());
        assertNull(dao.getFriend("f2", "other"));

        dao.setRemarkName("f2", "Boss", "a.b");
        // After setRemarkName the show name is the remark, and both the phone lookup and a search
        // on a prefix of the remark find the row.
        assertEquals("Boss", dao.getFriendFromPhone("139").getShowName());
        assertEquals(1, dao.queryAllContacts("Bos", 0).size());
        assertEquals(1, dao.queryAllContacts("137", 0).size());

        // Gives f3 status 3; the next assertions expect such a row to drop out of contact search
        // while still reporting its status, and a user with no row to report 0.
        dao.updateFriendStatus("f3", 3, "a.b");
        assertEquals(3, dao.getFriendStatus("f3", "a.b"));
        // a stranger is not a contact hit, and an unknown user has no relation
        assertTrue(dao.queryAllContacts("Carol", 0).isEmpty());
        assertEquals(0, dao.getFriendStatus("nobody", "a.b"));

        // Two plain unread marks followed by one with false are expected to leave a total of 1,
        // and markUserMessageRead then brings the total to 0.
        dao.markUserMessageUnRead("f2", "a.b");
        dao.markUserMessageUnRead("f2", "a.b");
        dao.markUserMessageUnRead("f2", "a.b", false);
        assertEquals(1, dao.getMsgUnReadNumTotal());
        dao.markUserMessageRead("f2", "a.b");
        assertEquals(0, dao.getMsgUnReadNumTotal());

        // deleteFriend takes only the user id; afterwards one contact, f3, remains.
        dao.deleteFriend("f2");
        assertNull(dao.getFriend("f2"));
        assertEquals(1, dao.getAllContacts().size());
    }

    /**
     * Each request comes from the same user, f4 in a.b, and differs only in packet id, type and
     * send time, so all the requests concern one user.
     */
    private static NewFriendMessage request(String packetId, int type, int timeSend) {
        NewFriendMessage message = new NewFriendMessage();
        message.setUserId("f4");
        message.setIbcdomain("a.b");
        message.setNickName("Dave");
        message.setPacketId(packetId);
        message.setType(type);
        message.setTimeSend(timeSend);
        return message;
    }

    @Test
    public void friendRequestsMoveTheRelationOnAndAreCountedUntilRead() {
        assertTrue(TestDatabase.open("requests"));
        // The user starts as a contact row with status 3, the state the first request keeps.
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.user("f4", "a.b", "Dave", "136"));
        FriendDao.getInstance().updateFriendStatus("f4", 3, "a.b");
        NewFriendDao dao = NewFriendDao.getInstance();

        // Dave asks to be a friend (503)
        assertTrue(dao.ascensionNewFriend(request("q1", 503, 100), 3));
        dao.markUserMessageUnRead("f4");
        // Repeating packet q1 returns false and leaves the unread total at the 1 set by the single
        // markUserMessageUnRead.
        assertFalse(dao.ascensionNewFriend(request("q1", 503, 100), 3));
        assertEquals(1, dao.getMsgUnReadNumTotal());
        assertFalse(dao.isNewFriendRead(request("q1", 503, 100)));

        // accepted (508): a friend now, and a later request cannot take that back
        assertTrue(dao.ascensionNewFriend(request("q2", 508, 200), 2));
        assertEquals(2, FriendDao.getInstance().getFriendStatus("f4", "a.b"));
        // q3 is a new packet, but it tries status 3 after 2 and is refused.
        assertFalse(dao.ascensionNewFriend(request("q3", 503, 300), 3));
        assertEquals(1, dao.getAllNewFriendMsg().size());
        assertEquals(508, dao.getAllNewFriendMsg().get(0).getType());

        // Both the request read flag and the unread counter are cleared, so isNewFriendRead
        // becomes true and the total becomes 0.
        dao.markNewFriendRead();
        dao.markUserMessageRead();
        assertEquals(0, dao.getMsgUnReadNumTotal());
        assertTrue(dao.isNewFriendRead(request("q2", 508, 200)));

        // deleting only removes requests sent up to the given time
        dao.deleteNewFriend("f4", "a.b", 150);
        assertEquals(1, dao.getAllNewFriendMsg().size());
        dao.deleteNewFriend("f4", "a.b", 250);
        assertTrue(dao.getAllNewFriendMsg().isEmpty());
    }
}
