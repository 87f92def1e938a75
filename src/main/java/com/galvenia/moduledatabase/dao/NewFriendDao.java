package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.galvenia.libraryeventbus.bean.MUser;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.databean.NewFriendMessage;
import com.galvenia.moduledatabase.utils.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The friend-request list: the latest request message per user and domain (domains compared by
 * their first label), with a read flag and an unread count.
 */
public class NewFriendDao {

    private static NewFriendDao instance;

    private Dao<NewFriendMessage, Integer> newFriendDao;

    private NewFriendDao() {
        try {
            newFriendDao = DBManager.getInstance().getDbHelper().getDao(NewFriendMessage.class);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static final NewFriendDao getInstance() {
        if (instance == null) {
            synchronized (NewFriendDao.class) {
                if (instance == null) {
                    instance = new NewFriendDao();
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

    private static String firstLabel(String domain) {
        return TextUtils.isEmpty(domain) ? "" : domain.split("[.]")[0];
    }

    private NewFriendMessage findRow(String userId, String domain) throws SQLException {
        for (NewFriendMessage message : newFriendDao.queryForEq("userId", new SelectArg(userId))) {
            if (firstLabel(message.getIbcdomain()).equals(firstLabel(domain))) {
                return message;
            }
        }
        return null;
    }

    /**
     * Moves the relation with the request's sender on to status: the request is stored as the
     * user's latest and the user's friend row, made from the request when there is none, gets
     * the status. Refused (false) for a request already stored (same packetId), and for a user
     * who is already a friend (status 2, 5 or 6) or blocks the user (-1) unless status is 2.
     */
    public boolean ascensionNewFriend(NewFriendMessage message, int status) {
        if (message == null || newFriendDao == null) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(message.getPacketId())
                    && !newFriendDao.queryForEq("packetId", new SelectArg(message.getPacketId())).isEmpty()) {
                return false;
            }
            int current = FriendDao.getInstance().getFriendStatus(message.getUserId(), message.getIbcdomain());
            if (status != 2 && (current == 2 || current == 5 || current == 6 || current == -1)) {
                return false;
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
            return false;
        }
        createOrUpdateNewFriend(message);
        if (FriendDao.getInstance().getFriend(message.getUserId(), message.getIbcdomain()) == null) {
            MUser user = message.toMUser();
            Friend friend = new Friend();
            friend.setUserId(user.getUserId());
            friend.setDomain(user.getDomain());
            friend.setNickName(user.getNickname());
            friend.setToTelephone(user.getPhone());
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
        FriendDao.getInstance().updateFriendStatus(message.getUserId(), status, message.getIbcdomain());
        return true;
    }

    /**
     * Stores the message as the user's latest request, replacing the one stored; the unread count
     * is kept.
     */
    public void createOrUpdateNewFriend(NewFriendMessage message) {
        if (message == null || newFriendDao == null) {
            return;
        }
        try {
            NewFriendMessage stored = findRow(message.getUserId(), message.getIbcdomain());
            if (stored == null) {
                newFriendDao.create(message);
            } else {
                message.set_id(stored.get_id());
                message.setUnReadNum(stored.getUnReadNum());
                newFriendDao.update(message);
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Whether the stored request of this message's sender has been read; false when none.
     */
    public boolean isNewFriendRead(NewFriendMessage message) {
        if (message == null || newFriendDao == null) {
            return false;
        }
        try {
            NewFriendMessage stored = findRow(message.getUserId(), message.getIbcdomain());
            return stored != null && stored.isRead();
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return false;
    }

    /**
     * Every stored request, newest first.
     */
    public List<NewFriendMessage> getAllNewFriendMsg() {
        if (newFriendDao == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<NewFriendMessage, Integer> builder = newFriendDao.queryBuilder();
            builder.orderBy("timeSend", false);
            return newFriendDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Deletes the user's requests sent up to time (seconds).
     */
    public void deleteNewFriend(String userId, String domain, int time) {
        if (newFriendDao == null) {
            return;
        }
        try {
            NewFriendMessage stored = findRow(userId, domain);
            if (stored != null && stored.getTimeSend() <= time) {
                DeleteBuilder<NewFriendMessage, Integer> builder = newFriendDao.deleteBuilder();
                builder.where().idEq(stored.get_id());
                newFriendDao.delete(builder.prepare());
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Requests that arrived since the list was last opened.
     */
    public int getMsgUnReadNumTotal() {
        int total = 0;
        for (NewFriendMessage message : getAllNewFriendMsg()) {
            total += message.getUnReadNum();
        }
        return total;
    }

    /**
     * Marks every stored request read.
     */
    public void markNewFriendRead() {
        updateAll("isRead", true);
    }

    /**
     * Sets every unread count to 0.
     */
    public void markUserMessageRead() {
        updateAll("unReadNum", 0);
    }

    /**
     * One more unread request from userId.
     */
    public void markUserMessageUnRead(String userId) {
        if (newFriendDao == null) {
            return;
        }
        try {
            for (NewFriendMessage message : newFriendDao.queryForEq("userId", new SelectArg(userId))) {
                UpdateBuilder<NewFriendMessage, Integer> builder = newFriendDao.updateBuilder();
                builder.updateColumnValue("unReadNum", message.getUnReadNum() + 1);
                builder.where().idEq(message.get_id());
                newFriendDao.update(builder.prepare());
            }
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    private void updateAll(String column, Object value) {
        if (newFriendDao == null) {
            return;
        }
        try {
            UpdateBuilder<NewFriendMessage, Integer> builder = newFriendDao.updateBuilder();
            builder.updateColumnValue(column, value);
            newFriendDao.update(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }
}
