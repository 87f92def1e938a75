package com.galvenia.moduledatabase.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.libraryeventbus.bean.SearchBean;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The search index over stored messages (table SQLiteHelper.SEARCH_TABLE). ChatMessageDao adds
 * the searchable messages (text and files) as they are saved and removes them as they are
 * deleted. Message searches give one row per conversation (indexNum 2) with the number of
 * matches in count; file searches give one row per file message (indexNum 4). The limited
 * searches give at most SEARCH_LIMIT rows, as the mixed search screen shows.
 */
public class SearchDao {

    /**
     * indexNum of a file row in the results.
     */
    private static final int INDEX_FILE = 4;

    private static final int SEARCH_LIMIT = 3;

    private static SearchDao instance;

    private SQLiteHelper mHelper;

    private SearchDao() {
        mHelper = DBManager.getInstance().getDbHelper();
    }

    public static final SearchDao getInstance() {
        if (instance == null) {
            synchronized (SearchDao.class) {
                if (instance == null) {
                    instance = new SearchDao();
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

    private SQLiteDatabase getDatabase() {
        return mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword);
    }

    /**
     * Adds one message. roomFlag is 0 for a single chat, 1 for a room; telephone is the peer's
     * number (the room's name for a room) and showName the name shown for the conversation.
     */
    public void insertQueryInfo(String packetId, int indexNum, int roomFlag, String friendId, String telephone,
                                String content, String showName, String domain, int timeSend, String filePath) {
        try {
            getDatabase().execSQL("INSERT INTO " + SQLiteHelper.SEARCH_TABLE
                            + " (packetId, indexNum, roomFlag, userId, toTelephone, content, nickName, ibcdomain,"
                            + " timesend, filepath) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{packetId, indexNum, roomFlag, friendId, telephone, content, showName, domain,
                            timeSend, filePath});
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Removes a single-chat message.
     */
    public void deleteSingleMsg(String friendId, String domain, String packetId) {
        delete("userId = ? AND roomFlag = 0 AND packetId = ?", friendId, packetId);
    }

    /**
     * Removes a room message.
     */
    public void deleteMuchMsg(String friendId, String packetId) {
        delete("userId = ? AND roomFlag = 1 AND packetId = ?", friendId, packetId);
    }

    /**
     * Removes every message of the conversation (its table was dropped).
     */
    public void deleteTableMsg(String friendId) {
        delete("userId = ?", friendId);
    }

    private void delete(String where, Object... args) {
        try {
            getDatabase().execSQL("DELETE FROM " + SQLiteHelper.SEARCH_TABLE + " WHERE " + where, args);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        }
    }

    public List<SearchBean> searchOnLibrary(String key) {
        return searchMessages(key, true);
    }

    public List<SearchBean> searchOnLibraryWithoutLimit(String key) {
        return searchMessages(key, false);
    }

    public List<SearchBean> searchFilepathOnLibrary(String key) {
        return searchFiles(key, true);
    }

    public List<SearchBean> searchFilepathOnLibraryWithoutLimit(String key) {
        return searchFiles(key, false);
    }

    /**
     * Text messages whose content contains key (a text message's filePath is empty or holds the
     * ids it mentions; a file message's holds a path with '/'), grouped by conversation, the
     * conversation with the newest match first. Each row carries the newest match's content,
     * time and packetId.
     */
    private List<SearchBean> searchMessages(String key, boolean limited) {
        List<SearchBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        String sql = "SELECT _id, userId, nickName, toTelephone, content, packetId, roomFlag, ibcdomain,"
                + " MAX(timesend) AS timesend, COUNT(*) AS count, indexNum, filepath FROM " + SQLiteHelper.SEARCH_TABLE
                + " WHERE content LIKE ? ESCAPE '\\' AND (filepath IS NULL OR filepath NOT LIKE '%/%')"
                + " GROUP BY userId, ibcdomain, roomFlag ORDER BY timesend DESC"
                + (limited ? " LIMIT " + SEARCH_LIMIT : "");
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{"%" + escapeLike(key) + "%"});
            while (cursor.moveToNext()) {
                result.add(toBean(cursor, cursor.getString(cursor.getColumnIndex("count")),
                        cursor.getInt(cursor.getColumnIndex("indexNum"))));
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * File messages whose file name (the path after its last '/') contains key, ignoring case,
     * newest first.
     */
    private List<SearchBean> searchFiles(String key, boolean limited) {
        List<SearchBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        String sql = "SELECT _id, userId, nickName, toTelephone, content, packetId, roomFlag, ibcdomain, timesend,"
                + " filepath FROM " + SQLiteHelper.SEARCH_TABLE
                + " WHERE filepath LIKE '%/%' AND filepath LIKE ? ORDER BY timesend DESC";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, new String[]{"%" + key + "%"});
            while (cursor.moveToNext() && (!limited || result.size() < SEARCH_LIMIT)) {
                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                if (name.toLowerCase().contains(key.toLowerCase())) {
                    result.add(toBean(cursor, "1", INDEX_FILE));
                }
            }
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static String escapeLike(String key) {
        return key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static SearchBean toBean(Cursor cursor, String count, int indexNum) {
        SearchBean bean = new SearchBean();
        bean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        bean.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        bean.setToTelephone(cursor.getString(cursor.getColumnIndex("toTelephone")));
        bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
        bean.setPacketId(cursor.getString(cursor.getColumnIndex("packetId")));
        bean.setRoomFlag(cursor.getInt(cursor.getColumnIndex("roomFlag")));
        bean.setIbcdomain(cursor.getString(cursor.getColumnIndex("ibcdomain")));
        bean.setTimesend(cursor.getInt(cursor.getColumnIndex("timesend")));
        bean.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
        bean.setCount(count);
        bean.setIndexNum(indexNum);
        return bean;
    }
}
