/*
 * Keeps receipt messages in one table per friend, named from the configured user id, the friend id
 * and an optional suffix, and gives out ORMLite DAOs bound to those tables. getDao builds a table
 * config from the ReceiptMessage class, renames it, creates the table with raw SQL if it is
 * missing, and caches the DAO by table name. Every save, query, update and row-delete method goes
 * through getDao(friendId) without a suffix. When no DAO can be made, these methods return null,
 * false or nothing. Most failures are caught and logged instead of reaching the caller.
 */
package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.sqlcipher.android.DatabaseTableConfigUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.ReceiptMessage;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;
import com.galvenia.moduledatabase.utils.SQLiteRawReceiptUtil;
import com.galvenia.moduledatabase.utils.UnlimitDaoManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ReceiptMessageDao {

    /**
     * Shared instance, created lazily by getInstance and set back to null by close.
     */
    private static ReceiptMessageDao instance;
    private String TAG = ReceiptMessageDao.class.getSimpleName();

    private SQLiteHelper mHelper;
    /**
     * DAO cache keyed by the full table name, so each friend and suffix pair reuses one DAO;
     * saveReceiptMessage also locks on these cached objects.
     */
    private ConcurrentMap<String, Dao<ReceiptMessage, Integer>> mDaoMap;

    private ReceiptMessageDao() {
        // The helper is fetched once per instance, so after close() the next getInstance fetches
        // it again.
        mHelper = DBManager.getInstance().getDbHelper();
        mDaoMap = new ConcurrentHashMap<>();
    }

    public static final ReceiptMessageDao getInstance() {
        if (instance == null) {
            synchronized (ReceiptMessageDao.class) {
                if (instance == null) {
                    instance = new ReceiptMessageDao();
                }
            }
        }
        return instance;
    }

    /**
     * Example: userId "u1", friend "f2" and extra "img.jpg" split on a literal dot and keep "img",
     * giving "msg_receipt_u1f2_img"; a null or empty extra gives "msg_receipt_u1f2". The user and
     * friend ids are joined with no separator.
     */
    private String getTableName(String frindId, String extra) {
        String extra2 = "";
        if (!TextUtils.isEmpty(extra)) {
            extra2 = "_" + extra.split("[.]")[0];
        }
        // The user id is read from the static config on every call, so the name follows whichever
        // user is configured at that moment.
        return "msg_receipt_" + ModuleDatabaseManager.databaseUserConfig.userId + frindId + extra2;
    }

    public Dao<ReceiptMessage, Integer> getDao(String frindId) {
        return getDao(frindId, null);
    }

    public Dao<ReceiptMessage, Integer> getDao(String frindId, String extra) {
        // An empty or null friend id yields no DAO, and each caller treats that as failure.
        if (TextUtils.isEmpty(frindId)) {
            return null;
        }
        String tableName = getTableName(frindId, extra);
        // A cache hit skips the table config work and the create-table SQL.
        if (mDaoMap.containsKey(tableName)) {
            return mDaoMap.get(tableName);
        }
        Dao<ReceiptMessage, Integer> dao = null;
        try {
            // The config comes from the ReceiptMessage class and is then renamed, so one entity
            // class maps onto many per-friend tables.
            DatabaseTableConfig<ReceiptMessage> config = DatabaseTableConfigUtil.fromClass(mHelper.getConnectionSource(), ReceiptMessage.class);
            config.setTableName(tableName);

            // The table is created through the password-opened writable database before the DAO is
            // built, so the DAO always points at an existing table.
            SQLiteRawReceiptUtil.createTableIfNotExist(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName, SQLiteRawReceiptUtil.getCreateTableSql(tableName));
            dao = UnlimitDaoManager.createDao(mHelper.getConnectionSource(), config);
        } catch (Exception e) {
            // On failure dao stays null and is not cached, so the next call tries again from
            // scratch.
            LogFinalUtils.logForException(e);
        }
        if (dao != null) {
            mDaoMap.put(tableName, dao);
        }

        return dao;
    }

    /**
     * Closes the helper and drops the instance; the next getInstance starts with an empty DAO
     * cache.
     */
    public static void close() {
        if (instance != null) {
            instance.mHelper.close();
        }
        instance = null;
    }

    /**
     * Returns true only when a new row was inserted. It returns false for a missing DAO, a
     * duplicate or an exception.
     */
    public boolean saveReceiptMessage(String frindId, ReceiptMessage message) {
        Dao<ReceiptMessage, Integer> dao = getDao(frindId);
        if (dao == null) {
            Applog.systemOut(TAG + " saveReceiptMessage dao is null");
            Applog.info(TAG + " saveReceiptMessage dao is null");
            return false;
        }
        // Locking on the cached DAO makes the duplicate check and the insert one step for all
        // callers of this method on the same table.
        synchronized (dao) {
            try {
                // Any stored row that matches the message's field values counts as a repeat, and
                // the message is not inserted.
                List<ReceiptMessage> saveMessages = dao.queryForMatchingArgs(message);
                if (saveMessages != null && saveMessages.size() > 0) {
                    Applog.systemOut(TAG + " saveReceiptMessage repeat");
                    Applog.info(TAG + " saveReceiptMessage repeat");
                    return false;
                } else {
                    dao.create(message);
                    Applog.systemOut(TAG + " saveReceiptMessage create message" + message.getPacketId() + "===frindId==" + frindId);
                    Applog.info(TAG + " saveReceiptMessage create message" + message.getPacketId() + "===frindId==" + frindId);
                    return true;
                }
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
                Applog.systemOut(TAG + " saveReceiptMessage Exception:" + e.getMessage());
                Applog.info(TAG + " saveReceiptMessage Exception:" + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Passes type 0, which means any type.
     */
    public List<ReceiptMessage> getReceiptMessages(String frindId, String packetId) {
        return getReceiptMessages(frindId, packetId, 0);
    }

    public List<ReceiptMessage> getReceiptMessages(String frindId, String packetId, int msgType) {
        return getReceiptMessages(frindId, packetId, msgType, false);
    }

    /**
     * Returns null when there is no DAO or the query fails; otherwise returns the rows with this
     * packetId, ordered by timeSend.
     */
    public List<ReceiptMessage> getReceiptMessages(String frindId, String packetId, int msgType, boolean isDesc) {
        Dao<ReceiptMessage, Integer> dao = getDao(frindId);
        if (dao == null) {
            return null;
        }
        QueryBuilder<ReceiptMessage, Integer> query = dao.queryBuilder();
        List<ReceiptMessage> msgs = null;
        try {
            Where<ReceiptMessage, Integer> where = query.where();
            where.eq("packetId", packetId);
            // A msgType of 0 adds no type condition, so rows of every type are returned.
            if (msgType != 0) {
                where.and().eq("type", msgType);
            }
            query.orderBy("timeSend", isDesc);

            msgs = dao.query(query.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }

        return msgs;
    }

    /**
     * The result is inverted: true means no matching row exists. False means a match was found,
     * there is no DAO, or the query threw.
     */
    public boolean queryForMatchingArgs(String frindId, ReceiptMessage receiptMessage) {
        Dao<ReceiptMessage, Integer> dao = getDao(frindId);
        if (dao == null) {
            return false;
        }
        try {
            List<ReceiptMessage> list = dao.queryForMatchingArgs(receiptMessage);
            if (list != null && list.size() > 0) {
                return false;
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when one or more rows match packetId, userId, type and timeSend together. A
     * missing DAO or an error also gives false.
     */
    public boolean existReceiptMessage(String frendId, String packetId, String userId, int type, int timeSend) {
        Dao<ReceiptMessage, Integer> dao = getDao(frendId);
        if (dao == null) {
            return false;
        }
        QueryBuilder<ReceiptMessage, Integer> query = dao.queryBuilder();
        try {
            Where<ReceiptMessage, Integer> where = query.where();
            where.eq("packetId", packetId).and().eq("userId", userId).and().eq("type", type).and().eq("timeSend", timeSend);

            List<ReceiptMessage> messages = dao.query(query.prepare());

            if (messages != null && messages.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
        return false;
    }

    /**
     * Overwrites type and timeSend on every row with this packetId and userId. When no row
     * matches, nothing changes, and no row is inserted.
     */
    public void updateReceiptMessage(String frendId, String packetId, String userId, int receiptType, int receiptTime) {
        Dao<ReceiptMessage, Integer> dao = getDao(frendId);
        if (dao == null) {
            return;
        }
        UpdateBuilder<ReceiptMessage, Integer> updateBuilder = dao.updateBuilder();
        try {
            updateBuilder.updateColumnValue("type", receiptType);
            updateBuilder.updateColumnValue("timeSend", receiptTime);

            updateBuilder.where().eq("packetId", packetId).and().eq("userId", userId);
            dao.update(updateBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Removes every row for this user in the friend's table; the number removed is only logged.
     */
    public void deleteReceiptMessageByUserId(String frendId, String userId) {
        Dao<ReceiptMessage, Integer> dao = getDao(frendId);
        if (dao == null) {
            return;
        }
        DeleteBuilder<ReceiptMessage, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            Where<ReceiptMessage, Integer> where = deleteBuilder.where();
            where.eq("userId", userId);
            int deletedRows = dao.delete(deleteBuilder.prepare());
            Applog.systemOut(TAG + " deleteReceiptMessage:" + deletedRows);
            Applog.info(TAG + " deleteReceiptMessage:" + deletedRows);
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Removes every row with this packetId from the friend's table, whatever its user or type.
     */
    public void deleteReceiptMessageByPacketId(String frendId, String packetId) {
        Dao<ReceiptMessage, Integer> dao = getDao(frendId);
        if (dao == null) {
            return;
        }
        DeleteBuilder<ReceiptMessage, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            Where<ReceiptMessage, Integer> where = deleteBuilder.where();
            where.eq("packetId", packetId);
            dao.delete(deleteBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Only the table without a suffix is dropped; tables made through getDao with an extra value
     * are left alone.
     */
    public void deleteReceiptMessageTable(String frendId) {
        if (TextUtils.isEmpty(frendId)) {
            return;
        }
        String tableName = getTableName(frendId, null);
        if (mDaoMap.containsKey(tableName)) {
            // The cached DAO is dropped first, so a later getDao recreates the table instead of
            // returning a DAO for a dropped table.
            mDaoMap.remove(tableName);
        }
        // Checking first means a missing table is skipped silently instead of being dropped.
        if (SQLiteRawReceiptUtil.isTableExist(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName)) {
            SQLiteRawReceiptUtil.dropTable(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName);
            Applog.systemOut(TAG + " deleteSingleMessageTable:" + frendId);
            Applog.info(TAG + " deleteSingleMessageTable:" + frendId);
        }
    }
}
