/*
 * Checks SearchDao's keyword searches over stored single-chat messages and over file paths, along
 * with FriendDao's contact search, in one user's database. Message hits come back as one
 * SearchBean per conversation, carrying the match count as a string, the newest matching content
 * and an index number. The second test checks that % and _ in a keyword match as typed rather than
 * acting as LIKE wildcards.
 */
package com.galvenia.moduledatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvenia.libraryeventbus.bean.SearchBean;
import com.galvenia.moduledatabase.dao.ChatMessageDao;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.dao.SearchDao;
import com.galvenia.moduledatabase.databean.ChatMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The message search screen: messages found by keyword per conversation, files by name, contacts by name. */
@RunWith(RobolectricTestRunner.class)
public class SearchDaoTest {

    /**
     * Closes the database after every test so that each test's open starts from a closed state.
     */
    @After
    public void close() {
        ModuleDatabaseManager.closeDatabase();
    }

    @Test
    public void findsMessagesFilesAndContactsByKeywordAndNothingElse() {
        assertTrue(TestDatabase.open("search"));
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.user("f2", "a.b", "Bob", "139"));
        ChatMessageDao dao = ChatMessageDao.getInstance();
        // p1 and p2 both contain noon, at times 10 and 20, so one conversation with two matches is
        // expected.
        dao.saveNewSingleChatMessage("f2", TestDatabase.text("p1", "f2", 10, "lunch at noon"), "a.b");
        dao.saveNewSingleChatMessage("f2", TestDatabase.text("p2", "f2", 20, "noon is fine"), "a.b");
        ChatMessage file = TestDatabase.text("p3", "f2", 30, "https://files/x");
        // Type 9 together with a file path marks this as a file message; its content does not
        // contain noon.
        file.setType(9);
        file.setFilePath("/sdcard/Download/Report.pdf");
        dao.saveNewSingleChatMessage("f2", file, "a.b");

        // one row for the conversation, with the number of matches and the newest one
        List<SearchBean> messages = SearchDao.getInstance().searchOnLibrary("noon");
        assertEquals(1, messages.size());
        assertEquals("f2", messages.get(0).getUserId());
        assertEquals("Bob", messages.get(0).getNickName());
        // The count comes back as the String "2", and the content is the newer match, at time 20;
        // the index number is asserted alongside it.
        assertEquals("2", messages.get(0).getCount());
        assertEquals("noon is fine", messages.get(0).getContent());
        assertEquals(2, messages.get(0).getIndexNum());

        // The lower-case keyword report is expected to find Report.pdf.
        List<SearchBean> files = SearchDao.getInstance().searchFilepathOnLibrary("report");
        assertEquals(1, files.size());
        assertEquals(4, files.get(0).getIndexNum());
        assertEquals(1, FriendDao.getInstance().queryAllContacts("Bo", 0).size());

        assertTrue(SearchDao.getInstance().searchOnLibrary("midnight").isEmpty());
        // Download appears only in the directory part of the path, and the unlimited search is
        // expected to find nothing for it.
        assertTrue(SearchDao.getInstance().searchFilepathOnLibraryWithoutLimit("Download").isEmpty());
        assertTrue(FriendDao.getInstance().queryAllContacts("midnight", 0).isEmpty());

        // a deleted message is no longer found
        dao.deleteSingleChatMessage("f2", dao.getSingleMessage("f2", "a.b", "p2"), "a.b");
        assertEquals("1", SearchDao.getInstance().searchOnLibrary("noon").get(0).getCount());
    }

    @Test
    public void percentAndUnderscoreInTheKeywordAreMatchedAsTyped() {
        assertTrue(TestDatabase.open("searchlike"));
        FriendDao.getInstance().createOrUpdateFriend(TestDatabase.user("f2", "a.b", "Bob", "139"));
        ChatMessageDao dao = ChatMessageDao.getInstance();
        dao.saveNewSingleChatMessage("f2", TestDatabase.text("p1", "f2", 10, "500 boxes of paper"), "a.b");
        dao.saveNewSingleChatMessage("f2", TestDatabase.text("p2", "f2", 20, "50% off"), "a.b");

        // If % were a wildcard, 50% would also match "500 boxes of paper", so the single expected
        // hit shows that % is taken literally.
        List<SearchBean> messages = SearchDao.getInstance().searchOnLibrary("50%");
        assertEquals(1, messages.size());
        assertEquals("1", messages.get(0).getCount());
        assertEquals("50% off", messages.get(0).getContent());
        // If _ were a wildcard, s_o would match the s, space and o in "boxes of".
        assertTrue(SearchDao.getInstance().searchOnLibrary("s_o").isEmpty());
    }
}
