package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.CharacterParser;
import com.galvenia.libraryeventbus.bean.AttentionUser;
import com.galvenia.libraryeventbus.bean.MucRoom;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Contacts, rooms and SMS peers (roomFlag 0, 1 and 2) and the conversation state kept on their
 * rows. A single user is one row per userId and domain; domains are compared by their first
 * label, as ChatMessageDao names its tables. Rooms and SMS peers are found by userId alone.
 * Methods return null, 0 or false, or do nothing, when the database fails.
 */
public class FriendDao {

    private static final int FLAG_SINGLE = 0;
    private static final int FLAG_ROOM = 1;
    private static final int FLAG_SMS = 2;

    /**
     * Page size of the mixed search (queryAllContacts).
     */
    private static final long SEARCH_LIMIT = 3L;

    private static FriendDao instance;
    private String TAG = FriendDao.class.getSimpleName();

    private SQLiteHelper mHelper;
    public Dao<Friend, Integer> friendDao;

    private FriendDao() {
        mHelper = DBManager.getInstance().getDbHelper();
        try {
            friendDao = mHelper.getDao(Friend.class);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static final FriendDao getInstance() {
        if (instance == null) {
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FriendDao();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton; DBManager calls it when the database is closed.
     */
    public static void close() {
        instance = null;
    }

    /**
     * The first dot-separated label, e.g. "a" for "a.b.c"; empty for an empty domain.
     */
    private static String firstLabel(String domain) {
        if (TextUtils.isEmpty(domain) || domain.equals("null")) {
            return "";
        }
        return domain.split("[.]")[0];
    }

    /**
     * An empty domain matches any row.
     */
    private static boolean sameDomain(String stored, String domain) {
        String label = firstLabel(domain);
        return label.isEmpty() || label.equals(firstLabel(stored));
    }

    private List<Friend> queryFor(String userId, Integer roomFlag) throws SQLException {
        QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
        Where<Friend, Integer> where = builder.where();
        where.eq("userId", new SelectArg(userId));
        if (roomFlag != null) {
            where.and().eq("roomFlag", roomFlag);
        }
        builder.orderBy("_id", true);
        return friendDao.query(builder.prepare());
    }

    /**
     * Rows of userId with this roomFlag (any flag when null) whose domain matches.
     */
    private List<Friend> findRows(String userId, String domain, Integer roomFlag) {
        List<Friend> result = new ArrayList<>();
        if (TextUtils.isEmpty(userId) || friendDao == null) {
            return result;
        }
        try {
            for (Friend friend : queryFor(userId, roomFlag)) {
                if (sameDomain(friend.getDomain(), domain)) {
                    result.add(friend);
                }
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return result;
    }

    /**
     * Sets the given columns on the given rows. Values are passed as arguments.
     */
    private void updateRows(List<Friend> rows, Object... columnsAndValues) {
        if (rows.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (Friend friend : rows) {
            ids.add(friend.get_id());
        }
        try {
            UpdateBuilder<Friend, Integer> builder = friendDao.updateBuilder();
            for (int i = 0; i < columnsAndValues.length; i += 2) {
                Object value = columnsAndValues[i + 1];
                builder.updateColumnValue((String) columnsAndValues[i],
                        value instanceof String ? new SelectArg(value) : value);
            }
            builder.where().in("_id", ids);
            friendDao.update(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    private List<Friend> query(QueryBuilder<Friend, Integer> builder) {
        try {
            return friendDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    // ---------------------------------------------------------------- lookups

    /**
     * The first row with this userId: a room by its jid, an SMS peer by its number, or a user in
     * any domain.
     */
    public Friend getFriend(String id) {
        List<Friend> rows = findRows(id, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Friend getFriend(String id, String domain) {
        List<Friend> rows = findRows(id, domain, FLAG_SINGLE);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The user (not an SMS peer) with this telephone.
     */
    public Friend getFriendFromPhone(String phone) {
        if (TextUtils.isEmpty(phone) || friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().eq("toTelephone", new SelectArg(phone)).and().eq("roomFlag", FLAG_SINGLE);
            return friendDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    public String getFriendId(String phone) {
        Friend friend = getFriendFromPhone(phone);
        return friend == null ? null : friend.getUserId();
    }

    /**
     * The stored status, or 0 (no relation) when the user is not stored.
     */
    public int getFriendStatus(String userId, String domain) {
        Friend friend = getFriend(userId, domain);
        return friend == null ? 0 : friend.getStatus();
    }

    public Friend getMucFriendByJId(String jid) {
        List<Friend> rows = findRows(jid, null, FLAG_ROOM);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Friend getMucFriendByid(String roomId) {
        if (TextUtils.isEmpty(roomId) || friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().eq("roomId", new SelectArg(roomId)).and().eq("roomFlag", FLAG_ROOM);
            return friendDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    // ---------------------------------------------------------------- lists

    /**
     * Every single user except the signed-in user and the system account 10005.
     */
    public List<Friend> getAllContacts() {
        if (friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().eq("roomFlag", FLAG_SINGLE)
                    .and().ne("userId", new SelectArg(ModuleDatabaseManager.databaseUserConfig.userId))
                    .and().ne("userId", "10005");
            return query(builder);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    public List<Friend> getAllRooms() {
        return getByFlag(FLAG_ROOM, false);
    }

    /**
     * Rooms that have a conversation.
     */
    public List<Friend> getAllRoomsMsg() {
        return getByFlag(FLAG_ROOM, true);
    }

    private List<Friend> getByFlag(int roomFlag, boolean withMessage) {
        if (friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            Where<Friend, Integer> where = builder.where();
            where.eq("roomFlag", roomFlag);
            if (withMessage) {
                where.and().gt("timeSend", 0);
            }
            return query(builder);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * Every single user, whatever the status.
     */
    public List<Friend> getFriends() {
        return getByFlag(FLAG_SINGLE, false);
    }

    /**
     * Single users whose status is one of states.
     */
    public List<Friend> getFriends(ArrayList<Integer> states) {
        if (friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().eq("roomFlag", FLAG_SINGLE).and().in("status", states);
            return query(builder);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * Conversations (users and rooms with a last message time), top chats first, then newest
     * first. The system account 10005 and the signed-in user's own row (the file-transfer chat)
     * are included only when asked for.
     */
    private List<Friend> getConversations(boolean withSystem, boolean withSelf) {
        if (friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            Where<Friend, Integer> where = builder.where();
            where.in("roomFlag", FLAG_SINGLE, FLAG_ROOM).and().gt("timeSend", 0);
            if (!withSystem) {
                where.and().ne("userId", "10005");
            }
            if (!withSelf) {
                where.and().ne("userId", new SelectArg(ModuleDatabaseManager.databaseUserConfig.userId));
            }
            builder.orderBy("topChat", false);
            builder.orderBy("timeSend", false);
            return query(builder);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    public List<Friend> getNearlyFriendMsg() {
        return getConversations(false, false);
    }

    public List<Friend> getNearlyFriendMsgAndSystem() {
        return getConversations(true, true);
    }

    /**
     * Conversations that can take a forwarded message: never the system account, and the
     * file-transfer chat only when isFileTransfer.
     */
    public List<Friend> getNearlyFriendMsgIsFileTransfer(boolean isFileTransfer) {
        return getConversations(false, isFileTransfer);
    }

    /**
     * SMS conversations, newest first.
     */
    public List<Friend> getNearlyFriendSms() {
        if (friendDao == null) {
            return null;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().eq("roomFlag", FLAG_SMS).and().gt("timeSend", 0);
            builder.orderBy("timeSend", false);
            return query(builder);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * Users (status 2, 5, 6, -1 or 8) or rooms, by roomFlag, whose names, telephone or spellings
     * contain key. At most SEARCH_LIMIT rows when limited.
     */
    private List<Friend> search(String key, int roomFlag, boolean limited) {
        if (friendDao == null || TextUtils.isEmpty(key)) {
            return new ArrayList<>();
        }
        try {
            String like = "%" + key + "%";
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            Where<Friend, Integer> where = builder.where();
            if (roomFlag == FLAG_SINGLE) {
                where.and(where.eq("roomFlag", roomFlag),
                        where.in("status", 2, 5, 6, -1, 8),
                        where.or(where.like("nickName", new SelectArg(like)),
                                where.like("remarkName", new SelectArg(like)),
                                where.like("toTelephone", new SelectArg(like)),
                                where.like("wholeSpell", new SelectArg(like)),
                                where.like("simplespell", new SelectArg(like))));
            } else {
                where.eq("roomFlag", roomFlag).and().like("nickName", new SelectArg(like));
            }
            builder.orderBy("_id", true);
            if (limited) {
                builder.limit(SEARCH_LIMIT);
            }
            List<Friend> result = query(builder);
            return result == null ? new ArrayList<Friend>() : result;
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return new ArrayList<>();
    }

    public List<Friend> queryAllContacts(String key, int roomFlag) {
        return search(key, roomFlag, true);
    }

    public List<Friend> queryAllContactsWithoutLimit(String key, int roomFlag) {
        return search(key, roomFlag, false);
    }

    public List<Friend> queryAllRooms(String key, int roomFlag) {
        return search(key, roomFlag, false);
    }

    // ---------------------------------------------------------------- counters

    /**
     * Last message time of a room, 0 when unknown.
     */
    public int getLastTimeSend(String userId) {
        List<Friend> rows = findRows(userId, null, FLAG_ROOM);
        return rows.isEmpty() ? 0 : rows.get(0).getTimeSend();
    }

    /**
     * Time of the last message in a room that mentioned the user, 0 when none.
     */
    public int getLastTimeSendAt(String userId) {
        List<Friend> rows = findRows(userId, null, FLAG_ROOM);
        return rows.isEmpty() ? 0 : rows.get(0).getTimeSendAt();
    }

    public int getSingleLastTimeSend(String userId) {
        List<Friend> rows = findRows(userId, null, FLAG_SINGLE);
        return rows.isEmpty() ? 0 : rows.get(0).getTimeSend();
    }

    public int getLastSmsTimeSend(String phone) {
        List<Friend> rows = findRows(phone, null, FLAG_SMS);
        return rows.isEmpty() ? 0 : rows.get(0).getTimeSend();
    }

    private int unreadTotal(Integer... roomFlags) {
        int total = 0;
        if (friendDao == null) {
            return 0;
        }
        try {
            QueryBuilder<Friend, Integer> builder = friendDao.queryBuilder();
            builder.where().in("roomFlag", (Object[]) roomFlags).and().gt("unReadNum", 0);
            for (Friend friend : friendDao.query(builder.prepare())) {
                total += friend.getUnReadNum();
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return total;
    }

    /**
     * Unread messages over all chats and rooms.
     */
    public int getMsgUnReadNumTotal() {
        return unreadTotal(FLAG_SINGLE, FLAG_ROOM);
    }

    public int getSmsUnReadNumTotal() {
        return unreadTotal(FLAG_SMS);
    }

    // ---------------------------------------------------------------- writes

    /**
     * Inserts the friend, or overwrites the stored row of the same user (userId and domain) or
     * room (userId).
     */
    public void createOrUpdateFriend(Friend friend) {
        save(friend, true);
    }

    /**
     * Overwrites the stored row of the same user or room; does nothing when there is none.
     */
    public void updateFriend(Friend friend) {
        save(friend, false);
    }

    /**
     * Stores a friend built from a shared card: the stored row is overwritten, or a new one made.
     */
    public void updateFriendInfo(Friend friend) {
        save(friend, true);
    }

    private void save(Friend friend, boolean create) {
        if (friend == null || friendDao == null) {
            return;
        }
        try {
            if (friend.get_id() == 0) {
                List<Friend> rows = friend.getRoomFlag() == FLAG_SINGLE
                        ? findRows(friend.getUserId(), friend.getDomain(), FLAG_SINGLE)
                        : findRows(friend.getUserId(), null, friend.getRoomFlag());
                if (!rows.isEmpty()) {
                    friend.set_id(rows.get(0).get_id());
                }
            }
            if (friend.get_id() != 0) {
                friendDao.update(friend);
            } else if (create) {
                friendDao.create(friend);
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public void createOrUpdate(final ArrayList<Friend> friends) {
        if (friends == null || friendDao == null) {
            return;
        }
        try {
            TransactionManager.callInTransaction(mHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    for (Friend friend : friends) {
                        save(friend, true);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Deletes every row of this userId (a room by its jid).
     */
    public void deleteFriend(String userId) {
        delete(findRows(userId, null, null));
    }

    public void deleteFriend(Friend friend) {
        if (friend == null) {
            return;
        }
        if (friend.get_id() != 0) {
            try {
                friendDao.deleteById(friend.get_id());
            } catch (SQLException e) {
                LogFinalUtils.logForException(e);
            }
        } else {
            delete(findRows(friend.getUserId(), friend.getDomain(), friend.getRoomFlag()));
        }
    }

    private void delete(List<Friend> rows) {
        if (rows.isEmpty()) {
            return;
        }
        try {
            friendDao.delete(rows);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Deletes the signed-in user's own rows (userId) except those with this status.
     */
    public void deleteSelf(String userId, int status) {
        List<Friend> rows = new ArrayList<>();
        for (Friend friend : findRows(userId, null, FLAG_SINGLE)) {
            if (friend.getStatus() != status) {
                rows.add(friend);
            }
        }
        delete(rows);
    }

    /**
     * Deletes the signed-in user's own rows (userId) except those with this nickname.
     */
    public void deleteSelf(String userId, String nickName) {
        List<Friend> rows = new ArrayList<>();
        for (Friend friend : findRows(userId, null, FLAG_SINGLE)) {
            if (!TextUtils.equals(friend.getNickName(), nickName)) {
                rows.add(friend);
            }
        }
        delete(rows);
    }

    /**
     * Stores the rooms; a room already stored gets the new name, description and owner, and keeps
     * its conversation.
     */
    public void addRooms(List<MucRoom> rooms) {
        saveRooms(rooms, true);
    }

    /**
     * Stores the rooms not stored yet.
     */
    public void addRoomsInsert(List<MucRoom> rooms) {
        saveRooms(rooms, false);
    }

    private void saveRooms(List<MucRoom> rooms, boolean update) {
        if (rooms == null || friendDao == null) {
            return;
        }
        for (MucRoom room : rooms) {
            Friend friend = getMucFriendByJId(room.getJid());
            try {
                if (friend == null) {
                    friend = new Friend();
                    friend.setUserId(room.getJid());
                    friend.setNickName(room.getName());
                    friend.setDescription(room.getDesc());
                    friend.setRoomFlag(FLAG_ROOM);// 0-单聊，1-群聊
                    friend.setStatus(2);
                    friend.setRoomId(room.getId());
                    friend.setRoomCreateUserId(room.getUserId());
                    friend.setRoomcreatetime(room.getTimeSend());
                    friend.setTimeSend(room.getTimeSend());
                    friendDao.create(friend);
                } else if (update) {
                    if (!TextUtils.isEmpty(room.getName())) {
                        friend.setNickName(room.getName());
                    }
                    friend.setDescription(room.getDesc());
                    friend.setRoomId(room.getId());
                    friend.setRoomCreateUserId(room.getUserId());
                    friendDao.update(friend);
                }
            } catch (SQLException e) {
                LogFinalUtils.logForException(e);
            }
        }
    }

    /**
     * Stores the users of a contacts upload as single users: new ones are added, stored ones get
     * the new status, names and version.
     */
    public void addAttentionUsersForSip(List<AttentionUser> users) {
        if (users == null) {
            return;
        }
        ArrayList<Friend> friends = new ArrayList<>();
        for (AttentionUser user : users) {
            Friend friend = getFriend(user.getToUserId(), user.getDomain());
            if (friend == null) {
                friend = new Friend();
                friend.setUserId(user.getToUserId());
                friend.setDomain(user.getDomain());
                friend.setRoomFlag(FLAG_SINGLE);
            }
            friend.setStatus(user.getStatus());
            friend.setToTelephone(user.getToTelephone());
            friend.setNickName(user.getToNickName());
            friend.setRemarkName(user.getRemarkName());
            friend.setDomainVersion(user.getVersion());
            friend.setLocalId(user.getLocalId());
            String name = !TextUtils.isEmpty(user.getRemarkName()) ? user.getRemarkName() : user.getToNickName();
            if (!TextUtils.isEmpty(name)) {
                friend.setWholeSpell(CharacterParser.getInstanse().getSellingWithPolyphone(name));
                friend.setSimplespell(CharacterParser.getInstanse().getSimpleSellingPolyphone(name));
            }
            friends.add(friend);
        }
        createOrUpdate(friends);
    }

    /**
     * Gives the SMS peers of these users (by telephone) the users' names; an SMS peer is stored
     * once a message is exchanged, so peers not stored are left alone.
     */
    public void addAttentionUsersForSms(List<AttentionUser> users) {
        if (users == null) {
            return;
        }
        for (AttentionUser user : users) {
            List<Friend> rows = findRows(user.getToTelephone(), null, FLAG_SMS);
            updateRows(rows, "nickName", user.getToNickName(), "remarkName", user.getRemarkName());
        }
    }

    /**
     * Sets the last message of a conversation: its content (empty when isClear, i.e. no message
     * is left) and time. For a new room message (isRefresh false) that mentions the user, the @
     * time is set as well; a refresh from stored messages leaves it.
     */
    public void updateLastChatMessage(String userId, ChatMessage message, boolean isRoom, boolean isClear,
                                      boolean isRefresh) {
        if (message == null) {
            return;
        }
        List<Friend> rows = isRoom ? findRows(userId, null, FLAG_ROOM)
                : findRows(userId, message.getIbcdomain(), FLAG_SINGLE);
        String content = isClear ? "" : message.getContent();
        if (isRoom && !isRefresh && !isClear && isAtMe(message)) {
            updateRows(rows, "content", content, "timeSend", message.getTimeSend(), "timeSendAt", message.getTimeSend());
        } else {
            updateRows(rows, "content", content, "timeSend", message.getTimeSend());
        }
        Applog.systemOut(TAG + " updateLastChatMessage " + userId + " rows:" + rows.size());
    }

    /**
     * A text message whose filePath holds the mentioned user ids as a JSON array mentions the
     * user when the array holds the user's id, or "99999" (everyone) from someone else when
     * ChannelUtil.enableAtAll.
     */
    private static boolean isAtMe(ChatMessage message) {
        if (message.getType() != 1 || TextUtils.isEmpty(message.getFilePath())) {
            return false;
        }
        try {
            JSONArray ats = JSONArray.parseArray(message.getFilePath());
            for (int i = 0; i < ats.size(); i++) {
                String id = ats.getString(i);
                if (id != null && id.equals(ModuleDatabaseManager.databaseUserConfig.userId)) {
                    return true;
                }
                if (ChannelUtil.enableAtAll && "99999".equals(id) && !message.isMySend()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // not a mention list
        }
        return false;
    }

    /**
     * Sets the last SMS of a conversation, storing the SMS peer (by phone) on its first message.
     * isLastOne clears the content: the only message was deleted.
     */
    public void updateLastSms(String phone, ChatMessage message, boolean isLastOne) {
        if (message == null || TextUtils.isEmpty(phone) || friendDao == null) {
            return;
        }
        List<Friend> rows = findRows(phone, null, FLAG_SMS);
        String content = isLastOne ? "" : message.getContent();
        if (rows.isEmpty()) {
            Friend friend = new Friend();
            friend.setUserId(phone);
            friend.setToTelephone(phone);
            friend.setNickName(phone);
            friend.setRoomFlag(FLAG_SMS);
            friend.setContent(content);
            friend.setTimeSend(message.getTimeSend());
            try {
                friendDao.create(friend);
            } catch (SQLException e) {
                LogFinalUtils.logForException(e);
            }
        } else {
            updateRows(rows, "content", content, "timeSend", message.getTimeSend());
        }
    }

    /**
     * Replaces the preview text of the last message, keeping its time.
     */
    public void cleanLastMessage(String userId, String domain, boolean isRoom, String content) {
        List<Friend> rows = isRoom ? findRows(userId, null, FLAG_ROOM) : findRows(userId, domain, FLAG_SINGLE);
        updateRows(rows, "content", content);
    }

    /**
     * Ends the conversation: no last message, unread count, @ time or draft.
     */
    public void resetFriendMessage(String userId) {
        updateRows(findRows(userId, null, null), "content", null, "timeSend", 0, "unReadNum", 0,
                "timeSendAt", 0, "draft", null);
    }

    public void markUserMessageRead(String userId) {
        updateRows(findRows(userId, null, null), "unReadNum", 0);
    }

    public void markUserMessageRead(String userId, String domain) {
        updateRows(findRows(userId, domain, FLAG_SINGLE), "unReadNum", 0);
    }

    /**
     * One more unread message in the room or SMS conversation of userId.
     */
    public void markUserMessageUnRead(String userId) {
        changeUnread(findRows(userId, null, null), true);
    }

    public void markUserMessageUnRead(String userId, String domain) {
        changeUnread(findRows(userId, domain, FLAG_SINGLE), true);
    }

    /**
     * One more (isAdd) or one less unread message, never below 0.
     */
    public void markUserMessageUnRead(String userId, String domain, boolean isAdd) {
        changeUnread(findRows(userId, domain, FLAG_SINGLE), isAdd);
    }

    private void changeUnread(List<Friend> rows, boolean isAdd) {
        for (Friend friend : rows) {
            int unread = isAdd ? friend.getUnReadNum() + 1 : Math.max(0, friend.getUnReadNum() - 1);
            List<Friend> one = new ArrayList<>();
            one.add(friend);
            updateRows(one, "unReadNum", unread);
        }
    }

    /**
     * Marks a voice message of the conversation as read (isRead), found by packetId in the room
     * table when userId is a room, otherwise in the chat table of the domain.
     */
    public void updateFriendMsgIsRead(String packetId, String userId, String domain) {
        Dao<ChatMessage, Integer> dao = getMucFriendByJId(userId) != null
                ? ChatMessageDao.getInstance().getDao(userId)
                : ChatMessageDao.getInstance().getDao(userId, domain);
        if (dao == null) {
            return;
        }
        try {
            UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
            builder.updateColumnValue("isRead", true);
            builder.where().eq("packetId", new SelectArg(packetId));
            dao.update(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Clears the @ time; a null domain clears it on every row of userId (rooms).
     */
    public void cleanAtFlag(String userId, String domain) {
        updateRows(findRows(userId, domain, null), "timeSendAt", 0);
    }

    public void updateFriendStatus(String userId, int status, String domain) {
        updateRows(findRows(userId, domain, FLAG_SINGLE), "status", status);
    }

    public void setRemarkName(String userId, String remarkName, String domain) {
        updateRows(findRows(userId, domain, FLAG_SINGLE), "remarkName", remarkName);
    }

    public void updateUserNickName(String userId, String nickName, String domain) {
        updateRows(findRows(userId, domain, FLAG_SINGLE), "nickName", nickName);
    }

    /**
     * artificialModification is 1 when a member renamed the room, 0 for a name made from the
     * member names.
     */
    public void updateMucFriendRoomName(String jid, String roomName, int artificialModification) {
        updateRows(findRows(jid, null, FLAG_ROOM), "nickName", roomName,
                "artificialModification", artificialModification);
    }

    /**
     * privacy is "notdisturb" (muted) or "disturb".
     */
    public void updatePrivacy(String userId, String privacy) {
        updateRows(findRows(userId, null, null), "privacy", privacy);
    }

    public void updateTopChat(String userId, boolean isTop) {
        updateRows(findRows(userId, null, null), "topChat", isTop);
    }

    public void updapteRoomDraft(String jid, String draft) {
        updateRows(findRows(jid, null, FLAG_ROOM), "draft", draft);
    }

    public void updateFriendDraft(String userId, String domain, String draft) {
        updateRows(findRows(userId, domain, FLAG_SINGLE), "draft", draft);
    }
}
