/*
 * Exercises ChatMessageDao against a per-user database opened through TestDatabase. It checks
 * single-chat storage, refusal of a repeated packet, paging by time, read flags, burning and soft
 * delete, and then room messages paged by offset. The last test checks that closing the database
 * and opening another user's changes which file the DAOs read. Each test opens its own user id,
 * and the DAOs are fetched through getInstance after each open, so they work on whichever database
 * is open at that moment.
 */
package com.galvenia.moduledatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.utils.DBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Chat and room messages stored per conversation in the user's database, as IMService and ChatActivity use them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageStorageTest {

    /**
     * Runs after every test, including failed ones, so a database left open by one test does not
     * carry into the next test's open.
     */
    @After
    public void close() {
        ModuleDatabaseManager.closeDatabase();
    }

    /**
     * Turns a page into its timeSend values so that page order can be compared with
     * assertArrayEquals; an empty list gives an empty array.
     */
    private static int[] times(List<ChatMessage> messages) {
        int[] times = new int[messages.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = messages.get(i).getTimeSend();
        }
        return times;
    }

    @Test
    public void singleChatIsStoredPagedReadAndBurnt() {
        assertTrue(TestDatabase.open("chat"));
        assertTrue(DBManager.isInit);
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.user("f2", "a.b", "Bob", "139"));
        ChatMessageDao dao = ChatMessageDao.getInstance();
        // Saves five messages, p1 to p5, at times 10, 20, 30, 40 and 50, all from f2, so each time
        // also gives the message's position for the paging checks.
        for (int i = 1; i <= 5; i++) {
            assertTrue(dao.saveNewSingleChatMessage("f2", TestDatabase.text("p" + i, "f2", i * 10, "hello " + i), "a.b"));
        }
        // the same packet again is refused
        assertFalse(dao.saveNewSingleChatMessage("f2", TestDatabase.text("p1", "f2", 10, "again"), "a.b"));

        // newest page first, the next page strictly older
        assertArrayEquals(new int[]{50, 40}, times(dao.getSingleChatMessageForLTTimeSend("f2", "a.b", 0, 2L)));
        // With 40 as the bound the page holds only messages strictly older than 40, which are 30
        // and 20; the first call's 0 gives the newest two, 50 and 40.
        assertArrayEquals(new int[]{30, 20}, times(dao.getSingleChatMessageForLTTimeSend("f2", "a.b", 40, 2L)));
        // by time: (15, 40]
        assertEquals(3, dao.getSingleChatMessages("f2", "a.b", "f2", 15, 40).size());

        // the conversation row carries the last message
        Friend friend = FriendDao.getInstance().getFriend("f2", "a.b");
        // Saving a single-chat message is expected to copy its content and time onto the friend
        // row as well, so the row shows p5, the newest message.
        assertEquals("hello 5", friend.getContent());
        assertEquals(50, friend.getTimeSend());

        ChatMessage last = dao.getSingleMessage("f2", "a.b", "p5");
        assertFalse(last.isRead());
        // The read flag is addressed by the row id from get_id, not by the packet id, so the
        // message is fetched first.
        dao.updateSingleMessageReadState("f2", last.get_id(), true, "a.b");
        assertTrue(dao.getSingleMessage("f2", "a.b", "p5").isRead());

        // burn after reading: needfire 0 -> 1 takes it out of the history, and a soft delete removes it
        assertTrue(dao.updateSingleMessageRead("f2", "p4", 3, "a.b", 1, 0));
        assertFalse(dao.updateSingleMessageRead("f2", "missing", 3, "a.b", 1, 0));
        assertTrue(dao.deleteSingleChatMessage("f2", last, "a.b"));
        assertNull(dao.getSingleMessage("f2", "a.b", "p5"));
        // Of the five messages, p5 was deleted and p4 was burnt, so a page with room for 10 holds
        // only 30, 20 and 10.
        assertArrayEquals(new int[]{30, 20, 10}, times(dao.getSingleChatMessageForLTTimeSend("f2", "a.b", 0, 10L)));
    }

    @Test
    public void roomMessagesPageByOffsetAndBurntOnesFilterByTime() {
        assertTrue(TestDatabase.open("room"));
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.room("r1", "Team"));
        ChatMessageDao dao = ChatMessageDao.getInstance();
        for (int i = 1; i <= 4; i++) {
            // Room messages m1 to m4 come from different senders, f1 to f4, at times 10 to 40; the
            // trailing false is passed as given.
            assertTrue(dao.saveNewMuchChatMessage("r1", TestDatabase.text("m" + i, "f" + i, i * 10, "msg " + i), false));
        }
        // The room's friend row is expected to track the latest saved time, which is 40.
        assertEquals(40, FriendDao.getInstance().getLastTimeSend("r1"));
        // page of 2 after skipping 1 row, newest first
        assertArrayEquals(new int[]{30, 20}, times(dao.getMuchChatMessages("r1", 0, 1, 2)));
        // Paging by time in a room: only messages strictly older than 30 qualify, so the newest
        // two are 20 and 10.
        assertArrayEquals(new int[]{20, 10}, times(dao.getMuchChatMessageForLTTimeSend("r1", 30, 2L)));

        // Burns m1 at time 10 and m3 at time 30, using the same 1, 0 arguments as the single-chat
        // case.
        dao.updateMuchMessageRead("r1", "m1", 1, 1, 0);
        dao.updateMuchMessageRead("r1", "m3", 1, 1, 0);
        assertEquals(2, dao.getMuchFireChatMessages("r1", 0).size());
        // only burnt messages after the given time
        List<ChatMessage> after = dao.getMuchFireChatMessages("r1", 15);
        assertEquals(1, after.size());
        assertEquals("m3", after.get(0).getPacketId());
    }

    @Test
    public void closingHandsTheDaosToTheNextUsersDatabase() {
        assertTrue(TestDatabase.open("first"));
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.room("r1", "Team"));
        assertTrue(ChatMessageDao.getInstance().saveNewMuchChatMessage("r1", TestDatabase.text("m1", "f1", 10, "hi"), false));
        // Closing clears DBManager.isInit, so the next open has to set it again.
        ModuleDatabaseManager.closeDatabase();
        assertFalse(DBManager.isInit);

        assertTrue(TestDatabase.open("second"));
        // A different user id opens a different database file, so neither the room row nor its
        // message is visible.
        assertNull(FriendDao.getInstance().getFriend("r1"));
        assertNull(ChatMessageDao.getInstance().getMuchMessage("r1", "m1"));
        ModuleDatabaseManager.closeDatabase();

        // Reopening the first user finds the message saved earlier, which shows that the file
        // persists across a close.
        assertTrue(TestDatabase.open("first"));
        assertEquals("hi", ChatMessageDao.getInstance().getMuchMessage("r1", "m1").getContent());
    }
}
