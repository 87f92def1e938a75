/*
 * Stores group members in one table per room, named from the current user's id, the room id and an
 * optional resource prefix. getDao builds an ORMLite config for RoomMember under that name,
 * creates the table with raw SQL if it is missing, and caches the DAO by table name. The save,
 * delete and list methods all use the room's table without a resource. Table names read the user
 * config set by ModuleDatabaseManager.openDatabase, so that config must be in place first.
 */
package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.sqlcipher.android.DatabaseTableConfigUtil;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.RoomMember;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;
import com.galvenia.moduledatabase.utils.SQLiteRawMemberUtil;
import com.galvenia.moduledatabase.utils.UnlimitDaoManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class GroupMembersDao {


    private String TAG = GroupMembersDao.class.getSimpleName();

    private static GroupMembersDao instance = null;
    private SQLiteHelper mHelper;

    // DAOs cached by table name
    private ConcurrentMap<String, Dao<RoomMember, Integer>> mDaoMap;

    private GroupMembersDao() {
        // The helper is captured once per instance; after close() the next getInstance() fetches
        // it again from DBManager.
        mHelper = DBManager.getInstance().getDbHelper();
        mDaoMap = new ConcurrentHashMap<String, Dao<RoomMember, Integer>>();
    }

    /**
     * Singleton instance of this DAO.
     */
    public final static GroupMembersDao getInstance() {
        // The second null test inside the lock stops two threads that both saw null from building
        // two instances.
        if (instance == null) {
            synchronized (GroupMembersDao.class) {
                if (instance == null) {
                    instance = new GroupMembersDao();
                }
            }
        }
        return instance;
    }

    /**
     * Example: userId "u7", roomJid "r1" and resource "web.a.b" give "room_member_u7_r1_web"; an
     * empty or null resource gives "room_member_u7_r1".
     */
    private String getTableName(String roomJid, String resource) {
        StringBuilder sb = new StringBuilder();
        sb.append("room_member");
        sb.append("_");
        sb.append(ModuleDatabaseManager.databaseUserConfig.userId);
        sb.append("_");
        sb.append(roomJid);
        if (TextUtils.isEmpty(resource)) {
            sb.append("");
        } else {
            sb.append("_");
            // Only the text before the first dot of the resource is kept.
            sb.append(resource.split("[.]")[0]);
        }
        return sb.toString();
    }

    public Dao<RoomMember, Integer> getDao(String roomJid) {
        return getDao(roomJid, null);
    }

    public Dao<RoomMember, Integer> getDao(String roomJid, String resource) {
        // Empty or null room ids get no table, and every caller below treats the null as a
        // failure.
        if (TextUtils.isEmpty(roomJid)) {
            return null;
        }
        String tableName = getTableName(roomJid, resource);

        // Table creation runs only on a cache miss; deleteRoomMemberTable removes the entry so the
        // next call creates the table again.
        if (mDaoMap.containsKey(tableName)) {
            return mDaoMap.get(tableName);
        }

        Dao<RoomMember, Integer> dao = null;
        try {
            // The config comes from RoomMember's annotations and is then renamed, so the same bean
            // maps onto each room's table.
            DatabaseTableConfig<RoomMember> tableConfig = DatabaseTableConfigUtil.fromClass(mHelper.getConnectionSource(), RoomMember.class);
            tableConfig.setTableName(tableName);

            // Create the per-room table with raw SQL if it is missing
            SQLiteRawMemberUtil.createTableIfNotExist(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName, SQLiteRawMemberUtil.getCreateTableSql(tableName));
            // Create dao after table create
            dao = UnlimitDaoManager.createDao(mHelper.getConnectionSource(), tableConfig);
        } catch (Exception e) {
            // Any failure leaves dao null, so nothing is cached and the next call tries again.
            LogFinalUtils.logForException(e);
        }
        if (dao != null) {
            mDaoMap.put(tableName, dao);
        }
        return dao;
    }

    /**
     * Close the database helper and drop the singleton.
     */
    public static void close() {
        // This drops the instance together with its DAO cache, so the next getInstance() starts
        // empty.
        if (instance != null) {
            instance.mHelper.close();
        }
        instance = null;
    }

    public boolean saveRoomMember(String jid, RoomMember roomMember) {
        Dao<RoomMember, Integer> friendDao = getDao(jid);
        if (friendDao == null) {
            Applog.systemOut(TAG + " saveRoomMember dao is null");
            Applog.info(TAG + " saveRoomMember dao is null");
            return false;
        }
        // getDao returns the same object for a table, so locking on it serializes the
        // look-up-then-insert for one room.
        synchronized (friendDao) {
            try {
                QueryBuilder<RoomMember, Integer> queryBuilder = friendDao.queryBuilder();
                queryBuilder.where().eq("userId", roomMember.getUserId());
                PreparedQuery<RoomMember> prepare = queryBuilder.prepare();
                RoomMember firstResult = friendDao.queryForFirst(prepare);
                // A row counts as existing when its userId matches. The method returns true only
                // when a new row is inserted; an update or an exception returns false.
                if (firstResult == null) {
                    friendDao.create(roomMember);
                    Applog.systemOut(TAG + " saveRoomMember roomMember" + roomMember);
                    Applog.infoTest(TAG + " saveRoomMember roomMember" + roomMember);
                    return true;
                } else {
                    Applog.systemOut(TAG + " saveRoomMember update:" + roomMember);
                    Applog.infoTest(TAG + " saveRoomMember update:" + roomMember);
                    // ORMLite's update finds the row by the bean's id field rather than by userId.
                    friendDao.update(roomMember);
                    return false;
                }
            } catch (Exception e) {
                LogFinalUtils.logForException(e);
                Applog.systemOut(TAG + " saveRoomMember Exception:" + e.getMessage());
                Applog.info(TAG + " saveRoomMember Exception:" + e.getMessage());
            }
            return false;
        }
    }


    /**
     * Deletes every row in the room's table whose userId matches; the count is only logged.
     */
    public void deleteRoomMember(String jid, String userId) {
        Dao<RoomMember, Integer> friendDao = getDao(jid);
        if (friendDao == null) {
            return;
        }
        DeleteBuilder<RoomMember, Integer> deleteBuilder = friendDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("userId", userId);
            PreparedDelete<RoomMember> prepare = deleteBuilder.prepare();
            int delete = friendDao.delete(prepare);
            Applog.systemOut(TAG + " delete:" + delete);
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Returns null when no DAO can be obtained or the query fails; otherwise it returns a list,
     * which may be empty.
     */
    public List<RoomMember> getRoomMembers(String jid) {
        Dao<RoomMember, Integer> friendDao = getDao(jid);
        if (friendDao == null) {
            return null;
        }
        try {
            return friendDao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    public void deleteRoomMemberTable(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        String tableName = getTableName(jid, null);
        // The cache entry goes first so that a later getDao recreates the table instead of reusing
        // a DAO for a dropped table.
        if (mDaoMap.containsKey(tableName)) {
            mDaoMap.remove(tableName);
        }
        // The drop runs only when the table exists, so repeated calls for one room do nothing
        // further.
        if (SQLiteRawMemberUtil.isTableExist(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName)) {
            SQLiteRawMemberUtil.dropTable(mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tableName);
            Applog.systemOut(TAG + " deleteRoomMemberTable:" + jid);
            Applog.info(TAG + " deleteRoomMemberTable:" + jid);
        }
    }

}
