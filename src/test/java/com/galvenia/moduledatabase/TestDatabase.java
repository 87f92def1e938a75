/*
 * Shared by the database tests. open starts the module and opens the database for a given user id,
 * and the builders make friend, room and text-message rows with fixed defaults.
 */
package com.galvenia.moduledatabase;

import com.galvenia.moduledatabase.config.DatabaseUserConfig;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;

import org.robolectric.RuntimeEnvironment;

/** Opens a user's database the way AppManager does (each test uses its own user, as the files outlive a test), and builds test rows. */
final class TestDatabase {
    private TestDatabase() {
    }

    /**
     * The user id goes into both the phone and the user id of the config, so tests that pass
     * different ids get separate databases; the result is whether the open succeeded.
     */
    static boolean open(String userId) {
        ModuleDatabaseManager.initModele(RuntimeEnvironment.getApplication());
        return ModuleDatabaseManager.openDatabase(new DatabaseUserConfig.Build().setPhone("1380000" + userId)
                .setDomain("corp").setUserId(userId).setDbPassword("secret").build());
    }

    static Friend user(String userId, String domain, String nickName, String phone) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setDomain(domain);
        friend.setNickName(nickName);
        friend.setToTelephone(phone);
        // Status 2 matches what the friend-request test expects for a relation after acceptance.
        friend.setStatus(2);
        return friend;
    }

    static Friend room(String jid, String name) {
        Friend friend = new Friend();
        friend.setUserId(jid);
        friend.setNickName(name);
        // Room flag 1 and no domain mark this row as a room.
        friend.setRoomFlag(1);
        friend.setStatus(2);
        return friend;
    }

    static ChatMessage text(String packetId, String fromUserId, int timeSend, String content) {
        ChatMessage message = new ChatMessage();
        message.setPacketId(packetId);
        message.setFromUserId(fromUserId);
        // Every built message gets type 1; SearchDaoTest changes it to 9 for its file message.
        message.setType(1);
        message.setTimeSend(timeSend);
        message.setContent(content);
        return message;
    }
}
