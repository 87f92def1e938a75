/*
 * Stores and queries chat messages in per-conversation encrypted SQLite tables through ORMLite,
 * one table per conversation: the Much and Sms methods use a table named msg_<userId><id>, and the
 * Single methods add _<first domain label> to that name. getDao builds the table name, creates the
 * table on first use and caches the resulting Dao in mDaoMap, and almost every other method starts
 * by fetching a Dao from it. Deletes are soft (isDelete set to 1) and are usually mirrored into
 * SearchDao, while saves skip any packetId already stored and then pass the newest message to
 * FriendDao. Failures are logged and turned into false, null, 0 or a silent no-op rather than
 * thrown, so callers must read those values as possible errors.
 */
package com.galvenia.moduledatabase.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.sqlcipher.android.DatabaseTableConfigUtil;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.DateUtil;
import com.galvenia.moduledatabase.ModuleDatabaseManager;
import com.galvenia.moduledatabase.databean.ChatMessage;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;
import com.galvenia.moduledatabase.utils.SQLiteRawUtil;
import com.galvenia.moduledatabase.utils.UnlimitDaoManager;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ChatMessageDao {
	/**
	 * Cache of ready Dao objects keyed by the full table name, so each conversation table is
	 * configured and created only once per instance; a concurrent map is used so lookups and
	 * inserts from different threads do not corrupt it.
	 */
	private ConcurrentMap<String, Dao<ChatMessage, Integer>> mDaoMap;
	/**
	 * Source of both the ORMLite connection source and the writable encrypted database; the same
	 * helper serves every table and is closed by close().
	 */
	private SQLiteHelper mHelper;
	/**
	 * Lazily created singleton; close() sets it back to null so the next getInstance() builds a
	 * fresh one.
	 */
	private static ChatMessageDao instance;
	private String TAG = ChatMessageDao.class.getSimpleName();

	/**
	 * The helper is taken from DBManager when the instance is built, and the cache starts empty.
	 */
	private ChatMessageDao() {
		this.mHelper = DBManager.getInstance().getDbHelper();
		this.mDaoMap = new ConcurrentHashMap();
	}

	/**
	 * Double-checked lazy creation: the outer null test avoids locking on every call, and the
	 * inner test stops two threads that both saw null from each building an instance.
	 */
	public static final ChatMessageDao getInstance() {
		if (instance == null) {
			synchronized (ChatMessageDao.class) {
				if (instance == null) {
					instance = new ChatMessageDao();
				}
			}
		}
		return instance;
	}

	/**
	 * Closes the helper and drops the instance, which also discards the Dao cache; the next
	 * getInstance() asks DBManager for a helper again and rebuilds every Dao on demand.
	 */
	public static void close() {
		if (instance != null) {
			instance.mHelper.close();
		}
		instance = null;
	}

	/**
	 * Returns the Dao for the table keyed only by the current user and FriendID, with no domain
	 * part; empty or null FriendID yields null, and any failure while creating the table or Dao
	 * also yields null.
	 */
	public Dao<ChatMessage, Integer> getDao(String FriendID) {
		if (TextUtils.isEmpty(FriendID)) {
			return null;
		}
		// Plain concatenation with no separator: userId "u1" and FriendID "g7" give table
		// "msg_u1g7".
		String tablename = "msg_" + ModuleDatabaseManager.databaseUserConfig.userId + FriendID;
		if ((this.mDaoMap != null) && (tablename != null)) {
			// A cache hit returns at once and skips the table-creation SQL entirely.
			if (this.mDaoMap.containsKey(tablename)) {
				return (Dao) this.mDaoMap.get(tablename);
			}
			Dao<ChatMessage, Integer> dao = null;
			try {
				// The field layout comes from the ChatMessage annotations and only the table name
				// is replaced, which lets the one entity class map onto many per-conversation
				// tables.
				DatabaseTableConfig tableConfig2 = DatabaseTableConfigUtil.fromClass(mHelper.getConnectionSource(),
						ChatMessage.class);
				tableConfig2.setTableName(tablename);
				Applog.systemOut(
						"--ChatMessageDao--databaseUserConfig.phone:" + ModuleDatabaseManager.databaseUserConfig.phone);
				Applog.info(
						"--ChatMessageDao--databaseUserConfig.phone:" + ModuleDatabaseManager.databaseUserConfig.phone);
				// The table is created with raw SQL before the Dao is built, so the first query or
				// insert through the new Dao finds an existing table.
				SQLiteRawUtil.createTableIfNotExist(
						this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword),
						tablename, SQLiteRawUtil.getCreateChatMessageTableSql(tablename));
				dao = UnlimitDaoManager.createDao(mHelper.getConnectionSource(), tableConfig2);
			} catch (Exception e) {
				LogFinalUtils.logForException(e);
			}
			// Only a successfully built Dao is cached, so a failed attempt is retried in full on
			// the next call.
			if (dao != null) {
				this.mDaoMap.put(tablename, dao);
			}
			return dao;
		}
		return null;
	}

	/**
	 * Returns the Dao for a one-to-one table whose name also carries the first label of a domain;
	 * empty FriendID yields null, and a creation failure yields null and is not cached.
	 */
	public Dao<ChatMessage, Integer> getDao(String FriendID, String domain) {
		// Null is turned into the text "null" so it falls into the same default-domain branch as
		// an empty domain.
		if (domain == null) {
			domain = "null";
		}
		if (TextUtils.isEmpty(FriendID)) {
			return null;
		}
		String ibc = "";
		if (domain.equals("null") || TextUtils.isEmpty(domain)) {
			ibc = ModuleDatabaseManager.databaseUserConfig.ibcDomain;
		} else {
			ibc = domain;
		}
		// Splits on a literal dot and keeps the first label: domain "chat.example.org", userId
		// "u1" and FriendID "f9" give "msg_u1f9_chat"; a domain without a dot is used whole.
		String[] ibcstr = ibc.split("[.]");
		ibc = ibcstr[0];
		String tablename = "msg_" + ModuleDatabaseManager.databaseUserConfig.userId + FriendID + "_" + ibc;
		if (this.mDaoMap.containsKey(tablename)) {
			return (Dao) this.mDaoMap.get(tablename);
		}
		Dao<ChatMessage, Integer> dao = null;
		try {
			DatabaseTableConfig tableConfig2 = DatabaseTableConfigUtil.fromClass(mHelper.getConnectionSource(),
					ChatMessage.class);
			tableConfig2.setTableName(tablename);
			Applog.systemOut("--ChatMessageDao--phone--" + ModuleDatabaseManager.databaseUserConfig.phone);
			Applog.info("--ChatMessageDao--phone--" + ModuleDatabaseManager.databaseUserConfig.phone);
			SQLiteRawUtil.createTableIfNotExist(
					this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tablename,
					SQLiteRawUtil.getCreateChatMessageTableSql(tablename));
			dao = UnlimitDaoManager.createDao(mHelper.getConnectionSource(), tableConfig2);
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		if (dao != null) {
			this.mDaoMap.put(tablename, dao);
		}
		return dao;
	}

	/**
	 * Soft-deletes the one-to-one message with the given message's packetId and removes it from
	 * the search index; returns true only when a stored row matched and the update ran without
	 * error.
	 */
	public boolean deleteSingleChatMessage(String FriendID, ChatMessage message, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return false;
		}
		try {
			// The existence check means a packetId that is not stored leaves both the table and
			// the search index untouched and returns false.
			List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				// Rows are marked with isDelete = 1 rather than removed, which is why the read
				// queries below filter out isDelete = 1.
				builder.updateColumnValue("isDelete", 1);
				builder.where().eq("packetId", message.getPacketId());
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteSingleMsg(FriendID, domain, message.getPacketId());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Same soft delete as deleteSingleChatMessage but on the domain-less table, and it clears the
	 * search entry through deleteMuchMsg instead.
	 */
	public boolean deleteMuchMessage(String FriendID, ChatMessage message) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				builder.updateColumnValue("isDelete", 1);
				builder.where().eq("packetId", message.getPacketId());
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteMuchMsg(FriendID, message.getPacketId());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Soft-deletes by a packetId string instead of a message object; true means a row existed and
	 * was marked deleted.
	 */
	public boolean deleteSingleMsg(String FriendID, String packetId, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return false;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", packetId);
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				builder.updateColumnValue("isDelete", 1);
				// The matched row's packetId equals the argument, so the update hits every row
				// with that packetId, not just the first one found.
				builder.where().eq("packetId", list.get(0).getPacketId());
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteSingleMsg(FriendID, domain, packetId);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Domain-less counterpart of deleteSingleMsg, clearing the search entry through deleteMuchMsg.
	 */
	public boolean deleteMuchMsg(String FriendID, String packetId) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", packetId);
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				builder.updateColumnValue("isDelete", 1);
				builder.where().eq("packetId", list.get(0).getPacketId());
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteMuchMsg(FriendID, packetId);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Saves a one-to-one message and always refreshes the friend's last message.
	 */
	public boolean saveNewSingleChatMessage(String FriendID, ChatMessage message, String domain) {
		return saveNewSingleChatMessage(FriendID, message, domain, true);
	}

	public boolean saveNewSingleChatMessage(String FriendID, ChatMessage message, String domain, boolean
			isUpdateLastMessage) {
		// Inserts the message unless its packetId is already stored; returns true only when a new
		// row was created, false for a duplicate, a missing Dao or a failure in the lookup or
		// insert.
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			Applog.systemOut("saveNewSingleChatMessage dao is null");
			return false;
		}
		// Locks on the cached Dao, so two saves into the same table run one at a time and cannot
		// both pass the duplicate check and insert the same packetId.
		synchronized (dao) {
			try {
				// An empty result is the only path that inserts; any existing row with this
				// packetId makes the call return false.
				List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
				if ((list == null) || (list.size() <= 0)) {
					dao.create(message);
					Applog.info("saveNewSingleChatMessage create message" + message.getPacketId()
							+ "===frindId==" + FriendID);
					// Only messages with fire == 0 and type 1 or 9 are added to the search index;
					// other types are stored but not searchable.
					if (
							(message.getFire() == 0) && ((message.getType() == 1) || (message.getType() == 9))) {
						// Indexing has its own try block, so a failure there, including a missing
						// friend record, is logged and the already created row stays saved.
						try {
							Friend friend = FriendDao.getInstance().getFriend(FriendID, domain);
							SearchDao.getInstance().insertQueryInfo(
									message.getPacketId(), 2, 0, FriendID,
									friend.getToTelephone(),
									message.getContent(), friend.getShowName(), domain, message.getTimeSend(),
									message.getFilePath());
						} catch (Exception e) {
							e.printStackTrace();
							LogFinalUtils.logForException(e);
						}
					}
					// The last-message refresh is also isolated, so its failure does not change
					// the true result of a completed insert.
					if (isUpdateLastMessage) {
						try {
							FriendDao.getInstance().updateLastChatMessage(FriendID, message, false, false, false);
						} catch (Exception e) {
							e.printStackTrace();
							LogFinalUtils.logForException(e);
						}
					}
					Applog.systemOut("saveNewSingleChatMessage query chatSingleMessage finish");
					return true;
				}
				Applog.systemOut("saveNewSingleChatMessage query chatSingleMessage");
				return false;
			} catch (Exception e) {
				Applog.systemOut("saveNewSingleChatMessage:" + e.getMessage());
				LogFinalUtils.logForException(e);
				return false;
			}
		}
	}

	/**
	 * Domain-less save run as one database transaction: duplicate check, insert, search indexing
	 * and last-message update succeed or fail together; returns false for a duplicate, a missing
	 * Dao or any failure.
	 */
	public boolean saveNewMuchChatMessageInTransaction(final String FriendID, final ChatMessage
			message, final boolean isUpdateLastMessage) {
		final Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		// Built on the same connection source as the Dao, so the queries inside the callable join
		// this transaction.
		TransactionManager manager = new TransactionManager(mHelper.getConnectionSource());
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
				if ((list != null) && (list.size() > 0)) {
					// A duplicate returns false from the callable, which ends the transaction with
					// nothing written.
					return false;
				}
				dao.create(message);
				Applog.systemOut("===change room name===saveNewMuchChatMessage create message" +
						message.getContent() + "===frindId==" + FriendID);

				// Unlike the non-transactional save, only type 1 messages are indexed here, not
				// type 9.
				if
						((message.getFire() == 0) && (message.getType() == 1)) {
					Friend friend = FriendDao.getInstance().getFriend(FriendID);
					SearchDao.getInstance().insertQueryInfo(
							message
									.getPacketId(), 2, 1, FriendID,
							friend.getShowName(),
							message.getContent(), friend.getShowName(), "", message.getTimeSend(),
							message.getFilePath());
				}
				// Strictly newer wins: with a stored last time of 100, a message stamped 100 does
				// not replace the friend's last message.
				int tempTime = FriendDao.getInstance().getLastTimeSend(FriendID);
				if (message.getTimeSend() > tempTime) {
					FriendDao.getInstance().updateLastChatMessage(FriendID, message, true, false, isUpdateLastMessage);
				}
				return true;
			}
		};
		try {
			// ORMLite rolls the transaction back when the callable throws and reports the failure
			// as an SQLException, which ends in the false below.
			return manager.callInTransaction(callable).booleanValue();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Domain-less save without a transaction, serialized per table by locking on the cached Dao;
	 * returns true only when a new row was inserted.
	 */
	public boolean saveNewMuchChatMessage(String FriendID, ChatMessage message, boolean
			isUpdateLastMessage) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			Applog.systemOut(TAG + "------saveNewMuchChatMessage----dao == null");
			Applog.info(TAG + "------saveNewMuchChatMessage----dao == null");
			return false;
		}
		synchronized (dao) {
			try {
				Applog.systemOut(TAG + "------saveNewMuchChatMessage---- getPacketId:" + message.getPacketId() +
						" mMessage getObjectId:" + message.getObjectId() + "mMessage.getTimeSend():" + message
						.getTimeSend() + " mMessage:" + message);
				Applog.infoTest(TAG + "------saveNewMuchChatMessage---- getPacketId:" + message.getPacketId() +
						" mMessage getObjectId:" + message.getObjectId() + "mMessage.getTimeSend():" + message
						.getTimeSend() + " mMessage:" + message);
				List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
				if ((list == null) || (list.size() <= 0)) {
					dao.create(message);
					Applog.systemOut("----saveNewMuchChatMessage------ " + message.getPacketId()
							+ "===frindId==" + FriendID +
							" ----time--- " + message.getTimeSend());
					Applog.info("----saveNewMuchChatMessage------- " + message.getPacketId()
							+ "===frindId==" + FriendID +
							" ----time--- " + message.getTimeSend());
					if
							((message.getFire() == 0) && ((message.getType() == 1) || (message.getType() == 9))) {
						Friend friend = FriendDao.getInstance().getFriend(FriendID);
						SearchDao.getInstance().insertQueryInfo(
								message
										.getPacketId(), 2, 1, FriendID,
								friend.getShowName(),
								message.getContent(), friend.getShowName(), "", message.getTimeSend(),
								message.getFilePath());
					}
					int tempTime = FriendDao.getInstance().getLastTimeSend(FriendID);
					// Ties and the user's own messages also win: with a stored last time of 100, a
					// message stamped 100 updates the friend, and so does a message the user sent
					// stamped 90.
					if ((message.getTimeSend() >= tempTime) || (message.isMySend())) {
						FriendDao.getInstance().updateLastChatMessage(FriendID, message, true, false, isUpdateLastMessage);
					}
					Applog.systemOut(
							"-------saveNewMuchChatMessage----- 保存成功 getPacketId:" + message.getPacketId() +
									" getTimeSend:" + message.getTimeSend());
					Applog.info(
							"-------saveNewMuchChatMessage----- 保存成功 getPacketId:" + message.getPacketId() +
									" getTimeSend:" + message.getTimeSend());
					return true;
				}
				Applog.systemOut(
						"-------收到重复群聊消息----- content:" + message.getContent() + " message.getTimeSend():"
								+ message.getTimeSend());
				Applog.info("-------收到重复群聊消息----- content:" + message.getContent() + " message.getTimeSend():"
						+ message.getTimeSend());

				Applog.systemOut(TAG + "------收到重复群聊消息---- getPacketId:" + message.getPacketId() +
						" mMessage getObjectId:" + message.getObjectId() + "mMessage.getTimeSend():" + message
						.getTimeSend() + " mMessage:" + message);
				Applog.infoTest(TAG + "------收到重复群聊消息---- getPacketId:" + message.getPacketId() +
						" mMessage getObjectId:" + message.getObjectId() + "mMessage.getTimeSend():" + message
						.getTimeSend() + " mMessage:" + message);
				// A duplicate packetId is logged twice with its details and reported as false.
				return false;
			} catch (Exception e) {
				Applog.systemOut("-------saveNewMuchChatMessage----- Exception" + e.getMessage());
				Applog.info("-------saveNewMuchChatMessage----- Exception" + e.getMessage());
				LogFinalUtils.logForException(e);
			}
		}
		// Reached only after an exception in the locked block.
		return false;
	}

	/**
	 * A "+" in the id is replaced by "_" before the table name is built, so "+123" maps to table
	 * "msg_<userId>_123".
	 */
	public boolean saveNewSmsMessage(String FriendID, ChatMessage message) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
			if ((list != null) && (list.size() > 0)) {
				return false;
			}
			dao.create(message);
			// The original "+" form is restored for the FriendDao calls, which take the id as
			// given rather than the table-name form.
			FriendID = FriendID.replace("_", "+");
			int tempTime = FriendDao.getInstance().getLastSmsTimeSend(FriendID);
			// The friend's last SMS is replaced only by a strictly newer message.
			if (message.getTimeSend() > tempTime) {
				FriendDao.getInstance().updateLastSms(FriendID, message, false);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Returns true when no row has this packetId with a null needfire column; returns false when
	 * such a row exists, when the Dao is missing or when the query fails.
	 */
	public boolean IsNewSmsMessage(String FriendID, String packetId) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		try {
			builder.where().eq("packetId", packetId).and().isNull("needfire");
			List<ChatMessage> list = dao.query(builder.prepare());
			if ((list == null) || (list.size() <= 0)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns needfire of the first row with this packetId; a missing row or any failure is caught
	 * and reported as 0, the same value as a stored 0.
	 */
	public int isFireSmsMessage(String FriendID, String packetId) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().eq("packetId", packetId);
			ChatMessage message = (ChatMessage) dao.queryForFirst(builder.prepare());
			return message.getNeedfire();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return 0;
	}

	/**
	 * Sets filePath on the row with the given _id in the one-to-one table; a missing row is
	 * silently unchanged.
	 */
	public void updateSingleMessageFilePath(String FriendID, int id, String filePath, String
			domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("filePath", filePath);
			builder.where().idEq(Integer.valueOf(id));
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageFilePath.
	 */
	public void updateMuchMessageFilePath(String FriendID, int id, String filePath) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("filePath", filePath);
			builder.where().idEq(Integer.valueOf(id));
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Replaces content and sets the isDecrypted flag in one update on the row with the given _id.
	 */
	public void updateSingleMessageContent(String FriendID, int id, String content, String
			domain, int isDecryted) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("content", content);
			builder.updateColumnValue("isDecrypted", isDecryted);
			builder.where().idEq(Integer.valueOf(id));
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageContent.
	 */
	public void updateMuchMessageContent(String FriendID, int id, String content, int
			isDecrypted) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("content", content);
			builder.updateColumnValue("isDecrypted", isDecrypted);
			builder.where().idEq(Integer.valueOf(id));
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Rewrites the type, content and optionally timeSend of the message with this packetId,
	 * waiting for the row to appear if needed and blocking the calling thread while it waits.
	 */
	public void updateMuchMessageType(int type, String FriendID, String packetId, String
			content, int sSTime) {
		Dao<ChatMessage, Integer> dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		int index = 0;
		// Polls for the row: each miss increments index and sleeps 200 ms; on the tenth miss a new
		// row is created and the loop then ends, so a row that never arrives costs about 2
		// seconds.
		while (index < 10) {
			try {
				List<ChatMessage> list = dao.queryForEq("packetId", packetId);
				if ((list == null) || (list.size() <= 0)) {
					index++;
					if (index == 10) {
						// The fallback row carries only type, packetId, content and the current
						// time, not the sender or any other field.
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setType(type);
						chatMessage.setPacketId(packetId);
						chatMessage.setContent(content);
						chatMessage.setTimeSend(DateUtil.sk_time_current_time());
						dao.create(chatMessage);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
					try {
						builder.updateColumnValue("content", content);
						// A zero sSTime keeps the stored send time; any other value overwrites it.
						if (sSTime != 0) {
							builder.updateColumnValue("timeSend",
									Integer.valueOf(sSTime));
						}
						builder.updateColumnValue("type", Integer.valueOf(type));
						// Thumbnail and file path are cleared because the message is rewritten as
						// a different type.
						builder.updateColumnValue("thumbnail", "");
						builder.updateColumnValue("filePath", "");
						builder.where().eq("packetId", packetId);
						dao.update(builder.prepare());
					} catch (Exception e) {
						LogFinalUtils.logForException(e);
					}
					return;
				}
			} catch (SQLException e) {
				LogFinalUtils.logForException(e);
				return;
			}
		}
	}

	/**
	 * One-to-one version of updateMuchMessageType without polling: a missing row is created
	 * immediately with FriendID as its sender.
	 */
	public void updateSingleMessageType(int type, String FriendID, String packetId, String
			content, String domain, int sSTime) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", packetId);
			if ((list == null) || (list.size() <= 0)) {
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setType(type);
				chatMessage.setFromUserId(FriendID);
				chatMessage.setPacketId(packetId);
				chatMessage.setContent(content);
				chatMessage.setTimeSend(DateUtil.sk_time_current_time());
				dao.create(chatMessage);
			} else {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				try {
					builder.updateColumnValue("content", content);
					if (sSTime != 0) {
						builder.updateColumnValue("timeSend",
								Integer.valueOf(sSTime));
					}
					builder.updateColumnValue("type", Integer.valueOf(type));
					builder.updateColumnValue("thumbnail", "");
					builder.updateColumnValue("filePath", "");
					builder.where().eq("packetId", packetId);
					dao.update(builder.prepare());
				} catch (Exception e) {
					e.printStackTrace();
					LogFinalUtils.logForException(e);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets isSend and both fire flags on every row with this packetId. If no row matches, nothing
	 * changes and false is returned.
	 */
	public boolean updateSingleMessageRead(String FriendID, String packetId, int isSend, String
			domain, int needFire, int myneedfire) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return false;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("isSend", Integer.valueOf(isSend));
			builder.updateColumnValue("needfire",
					Integer.valueOf(needFire));
			builder.updateColumnValue("myneedfire",
					Integer.valueOf(myneedfire));
			builder.where().eq("packetId", packetId);
			return dao.update(builder.prepare()) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Domain-less counterpart of updateSingleMessageRead, but it reports nothing about whether a
	 * row matched.
	 */
	public void updateMuchMessageRead(String FriendID, String packetId, int isSend, int
			needFire, int myneedfire) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("isSend", Integer.valueOf(isSend));
			builder.updateColumnValue("needfire",
					Integer.valueOf(needFire));
			builder.updateColumnValue("myneedfire",
					Integer.valueOf(myneedfire));
			builder.where().eq("packetId", packetId);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Sets isDelete to the given value for rows with this packetId and always clears the search
	 * entry, even when isDelete is 0; nothing happens when no row matches.
	 */
	public void updateSingleChatMessageIsDel(String FriendID, String packetId, String
			domain, int isDelete) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", packetId);
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				builder.updateColumnValue("isDelete",
						Integer.valueOf(isDelete));
				builder.where().eq("packetId", packetId);
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteSingleMsg(FriendID, domain, packetId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleChatMessageIsDel that returns true when a matching
	 * row was found and updated.
	 */
	public boolean updateMuchChatMessageIsDel(String FriendID, ChatMessage message, int
			isDelete) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		try {
			List<ChatMessage> list = dao.queryForEq("packetId", message.getPacketId());
			if ((list != null) && (list.size() > 0)) {
				UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
				builder.updateColumnValue("isDelete",
						Integer.valueOf(isDelete));
				builder.where().eq("packetId", message.getPacketId());
				dao.update(builder.prepare());
				SearchDao.getInstance().deleteMuchMsg(FriendID, message.getPacketId());
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Sets both fire flags and blanks content and filePath on the SMS row with this packetId, so
	 * the stored text and file reference are lost after the update.
	 */
	public void updateSmsBurnState(String FriendID, String packetId, int needFire, int
			mNeedFire) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("needfire", Integer.valueOf(needFire));
			builder.updateColumnValue("myneedfire",
					Integer.valueOf(mNeedFire));
			builder.updateColumnValue("content", "");
			builder.updateColumnValue("filePath", "");
			builder.where().eq("packetId", packetId);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Records a new messageState together with the current time as timeReceive for rows with this
	 * packetId.
	 */
	public void updateSingleMessageSendState(String FriendID, String packetId, int state,
	                                         String domain) {
		// Unlike most one-to-one methods, a null domain is not replaced by the default domain
		// here; the call simply does nothing.
		if (domain == null) {
			return;
		}
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("messageState", Integer.valueOf(state));
			updateBuilder.updateColumnValue("timeReceive",
					Integer.valueOf(DateUtil.sk_time_current_time()));
			updateBuilder.where().eq("packetId", packetId);
			dao.update(updateBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageSendState, with no domain check.
	 */
	public void updateMucMessageSendState(String FriendID, String packetId, int state) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("messageState", Integer.valueOf(state));
			updateBuilder.updateColumnValue("timeReceive",
					Integer.valueOf(DateUtil.sk_time_current_time()));
			updateBuilder.where().eq("packetId", packetId);
			dao.update(updateBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * SMS counterpart; the "+" to "_" mapping must match the one used when the message was saved.
	 */
	public void updateSmsSendState(String FriendID, String packetId, int state) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
		try {
			updateBuilder.updateColumnValue("messageState", Integer.valueOf(state));
			updateBuilder.updateColumnValue("timeReceive",
					Integer.valueOf(DateUtil.sk_time_current_time()));
			updateBuilder.where().eq("packetId", packetId);
			dao.update(updateBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Stores the uploaded thumbnail URL and local thumbnail path, the upload flag and new content
	 * for rows with this packetId.
	 */
	public void updateSingleMessageUploadState(String FriendID, String packetId, boolean
			isUpload, String content, String domain, String thumburl, String thumburlFlePath) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("thumburl", thumburl);
			build.updateColumnValue("thumburlFilePath",
					thumburlFlePath);
			build.updateColumnValue("isUpload", Boolean.valueOf(isUpload));
			build.updateColumnValue("content", content);
			build.where().eq("packetId", packetId);
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageUploadState.
	 */
	public void updateMuchMessageUploadState(String FriendID, String packetId, boolean
			isUpload, String content, String thumburl, String thumburlFilePath) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("thumburl", thumburl);
			build.updateColumnValue("thumburlFilePath", thumburlFilePath);
			build.updateColumnValue("isUpload", Boolean.valueOf(isUpload));
			build.updateColumnValue("content", content);
			build.where().eq("packetId", packetId);
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Reads the upload flag of the row with this _id; a missing row, missing Dao or failure all
	 * give false.
	 */
	public boolean isSingleMessageUpload(String FriendID, String domain, int id) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return false;
		}
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().idEq(Integer.valueOf(id));
			ChatMessage message = (ChatMessage) dao.queryForFirst(builder.prepare());
			if (message == null) {
				return false;
			}
			return message.isUpload();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Domain-less counterpart of isSingleMessageUpload.
	 */
	public boolean isMuchMessageUpload(String FriendID, int id) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return false;
		}
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().idEq(Integer.valueOf(id));
			ChatMessage message = (ChatMessage) dao.queryForFirst(builder.prepare());
			if (message == null) {
				return false;
			}
			return message.isUpload();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return false;
	}

	/**
	 * Sets isRead on the row with the given _id.
	 */
	public void updateSingleMessageReadState(String FriendID, int id, boolean isRead,
	                                         String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("isRead", Boolean.valueOf(isRead));
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageReadState.
	 */
	public void updateMuchMessageReadState(String FriendID, int id, boolean isRead) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("isRead", Boolean.valueOf(isRead));
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Stores the download state together with the local file path on the row with the given _id.
	 */
	public void updateSingleMessageDownloadState(String FriendID, int id, int
			isDownload, String filePath, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("isDownload", Integer.valueOf(isDownload));
			build.updateColumnValue("filePath", filePath);
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Stores a thumbnail URL and its local path on the row with the given _id.
	 */
	public void updateSingleThumburlDownload(String FriendID, String domain, int id, String
			thumburl, String thumburlFilePath) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("thumburl", thumburl);
			build.updateColumnValue("thumburlFilePath", thumburlFilePath);
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleMessageDownloadState.
	 */
	public void updateMuchMessageDownloadState(String FriendID, int id, int isDownload,
	                                           String filePath) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("isDownload", Integer.valueOf(isDownload));
			build.updateColumnValue("filePath", filePath);
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleThumburlDownload.
	 */
	public void updateMuchThumburlDownload(String FriendID, int id, String thumburl,
	                                       String thumburlFilePath) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> build = dao.updateBuilder();
		try {
			build.updateColumnValue("thumburl", thumburl);
			build.updateColumnValue("thumburlFilePath", thumburlFilePath);
			build.where().idEq(Integer.valueOf(id));
			dao.update(build.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Despite the parameter name, id is compared with timeSend: non-deleted rows with needfire 0
	 * sent at or after id, newest first; 0 means no lower bound.
	 */
	public List<ChatMessage> getSingleChatMessagesForGEID(String FriendID, String
			domain, int id) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> chatLists = null;
		try {
			if (id != 0) {
				builder.where().ge("timeSend", Integer.valueOf(id)).and().eq("needfire", 0)
						.and().ne("isDelete", 1);
			} else {
				builder.where().eq("needfire", 0).and().ne("isDelete", 1);
			}
			// Boolean false makes ORMLite sort descending, so the newest rows come first.
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.distinct();
			PreparedQuery<ChatMessage> preparedQuery = builder.prepare();
			chatLists = dao.query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return chatLists;
	}

	/**
	 * Filters and sorts on _id instead: rows with _id at or above id and needfire 0, highest _id
	 * first; deleted rows are not filtered out here.
	 */
	public List<ChatMessage> getSingleChatMessagesForGETimeSend(String FriendID, String
			domain, int id) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> chatLists = null;
		try {
			if (id != 0) {
				builder.where().ge("_id", Integer.valueOf(id)).and()
						.eq("needfire", 0);
			} else {
				builder.where().eq("needfire", 0);
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.distinct();
			PreparedQuery<ChatMessage> preparedQuery = builder.prepare();
			chatLists = dao.query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return chatLists;
	}

	/**
	 * Returns at most limitNum non-deleted rows with needfire 0 whose _id is below id, highest _id
	 * first; id 0 starts from the newest row.
	 */
	public List<ChatMessage> getSingleChatMessagesForLTID(String FriendID, String domain,
	                                                      int id, long limitNum) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> chatLists = null;
		PreparedQuery<ChatMessage> preparedQuery = null;
		try {
			if (id != 0) {
				builder.where().lt("_id", Integer.valueOf(id)).and().eq("needfire", 0)
						.and().ne("isDelete", 1);
			} else {
				builder.where().eq("needfire", 0).and().ne("isDelete", 1);
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(limitNum));
			builder.distinct();
			preparedQuery = builder.prepare();
			chatLists = dao.query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return chatLists;
	}

	/**
	 * Returns the next page of older messages below fromId by timeSend, widened so that all
	 * messages sharing the page's last timestamp appear together.
	 */
	public List<ChatMessage> getSingleChatMessageForLTTimeSend(String FriendID, String
			domain, int fromId, long limitCount) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> chatLists = null;

		try {
			if (fromId != 0) {
				builder.where().lt("timeSend", Integer.valueOf(fromId)).and().eq("needfire",
						Integer.valueOf(0)).and().ne("isDelete", 1);
			} else {
				builder.where().eq("needfire", 0).and().ne("isDelete", 1);
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			// _id breaks ties between rows with the same timeSend so the order within a timestamp
			// is stable.
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(limitCount));
			builder.distinct();
			chatLists = dao.query(builder.prepare());
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		try {
			// A full page may end in the middle of a timestamp; the next call filters on timeSend
			// < last time and would skip the rest. Example with limit 3 and times 10, 9, 9, 9: the
			// page is [10, 9, 9], both 9s are removed, and all three 9s are appended, giving four
			// rows.
			if ((chatLists != null) && (chatLists.size() == limitCount)) {
				int timeTmp = chatLists.get((int) (limitCount - 1L)).getTimeSend();
				QueryBuilder<ChatMessage, Integer> builder2 = dao.queryBuilder();
				builder2.where().eq("timeSend", Integer.valueOf(timeTmp)).and()
						.eq("needfire", Integer.valueOf(0))
						.and().ne("isDelete",
						Integer.valueOf(1));
				builder2.distinct();
				List<ChatMessage> chatLists2 = dao.query(builder2.prepare());
				if ((chatLists2 != null) && (chatLists2.size() > 0)) {
					Iterator<ChatMessage> iterator = chatLists.iterator();
					while (iterator.hasNext()) {
						ChatMessage chatMessage = iterator.next();
						if (chatMessage.getTimeSend() == timeTmp) {
							Applog.systemOut(
									"-------去掉临时消息----" + " " + chatMessage.get_id() + " " + chatMessage.getContent());
							iterator.remove();
						}
					}
					// The appended rows come from an unordered query, so the result can exceed
					// limitCount and its tail is not sorted by _id.
					chatLists.addAll(chatLists2);
				}
			}
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		return chatLists;
	}

	/**
	 * Returns the earliest or latest non-deleted message with needfire 0 sent at or after
	 * timeSend, depending on asc; null when none exists or the query fails.
	 */
	public ChatMessage getFirstChatMessageForGeTimeSend(String FriendID, String domain, int timeSend, boolean
			asc) {
		Dao dao = null;
		// An empty domain selects the domain-less table, any other domain the one-to-one table.
		if (TextUtils.isEmpty(domain)) {
			dao = getDao(FriendID);
		} else {
			dao = getDao(FriendID, domain);
		}
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;

		try {
			builder.where().ge("timeSend", Integer.valueOf(timeSend)).and()
					.eq("needfire", Integer.valueOf(0))
					.and().ne("isDelete",
					1);
			builder.orderBy("timeSend", Boolean.valueOf(asc));
			builder.distinct();
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Returns the oldest (asc true) or newest visible message, skipping rows whose timeSend is 0.
	 */
	public ChatMessage getFirstChatMessage(String FriendID, String domain, boolean
			asc) {
		Dao dao = null;
		if (TextUtils.isEmpty(domain)) {
			dao = getDao(FriendID);
		} else {
			dao = getDao(FriendID, domain);
		}
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;

		try {
			builder.where().ne("timeSend", Integer.valueOf(0)).and().eq("needfire",
					Integer.valueOf(0))
					.and().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(asc));
			builder.distinct();
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Between is inclusive at both ends and the extra ne drops the upper end, so the range is
	 * [beginTimeSend, firstMsgTime): with 100 and 200, a row at 200 is excluded and a row at 100
	 * is included.
	 */
	public ChatMessage getFirstChatMessageForBetweenTimeSend(String FriendID, String
			domain, int beginTimeSend, int firstMsgTime, boolean asc) {
		Dao dao = null;
		if (TextUtils.isEmpty(domain)) {
			dao = getDao(FriendID);
		} else {
			dao = getDao(FriendID, domain);
		}
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;

		try {
			builder.where().eq("needfire", Integer.valueOf(0)).and().ne("isDelete", Integer.valueOf(1)).and()
					.between("timeSend", Integer.valueOf(beginTimeSend), Integer.valueOf(firstMsgTime)).and()
					.ne("timeSend", Integer.valueOf(firstMsgTime));
			builder.orderBy("timeSend", Boolean.valueOf(asc));
			builder.distinct();
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Returns up to pageSize rows with needfire 0 sent at or before timeSend, newest first;
	 * deleted rows are not filtered out.
	 */
	public List<ChatMessage> getSingleChatMessages(String FriendID, int timeSend, int
			pageIndex, int pageSize, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().le("timeSend", Integer.valueOf(timeSend)).and()
						.eq("needfire", Integer.valueOf(0));
			} else {
				builder.where().eq("needfire", Integer.valueOf(0));
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.limit(Long.valueOf(pageSize));
			// pageIndex is used directly as a row offset, not multiplied by pageSize: pageIndex 2
			// skips two rows, not two pages.
			builder.offset(pageIndex);
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns every row of the one-to-one table, including deleted ones, in no set order.
	 */
	public List<ChatMessage> queryChatMessages(String FriendID, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		List<ChatMessage> list = null;
		try {
			list = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Content search with a LIKE pattern, so "%" or "_" inside keyword act as wildcards; deleted
	 * rows and all types are included, newest first.
	 */
	public List<ChatMessage> querySingleChatMessages(String FriendID, String domain, String
			keyword) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;

		try {
			builder.where().like("content", "%" + keyword + "%");
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Domain-less counterpart of querySingleChatMessages.
	 */
	public List<ChatMessage> queryMuchChatMessages(String FriendID, String keyword) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;

		try {
			builder.where().like("content", "%" + keyword + "%");
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * msgTableName is passed to getDao as the conversation id, so it must be the id part and not a
	 * full table name; only type 1 rows that are not deleted are searched.
	 */
	public List<ChatMessage> queryAllContentMuchChatMessages(String msgTableName, String
	                                                         keyword) {
		Dao dao = getDao(msgTableName);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().like("content", "%" + keyword + "%").and()
					.eq("type", Integer.valueOf(1)).and().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * One-to-one counterpart of queryAllContentMuchChatMessages.
	 */
	public List<ChatMessage> queryAllContentSingleChatMessages(String msgTableName, String
			domain, String keyword) {
		Dao dao = getDao(msgTableName, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().like("content", "%" + keyword + "%").and()
					.eq("type", Integer.valueOf(1)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Searches the filePath column instead of content and only rows of type 9.
	 */
	public List<ChatMessage> queryAllFilePathMuchChatMessages(String msgTableName, String
	                                                          keyword) {
		Dao dao = getDao(msgTableName);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().like("filePath", "%" + keyword + "%").and()
					.eq("type", Integer.valueOf(9)).and().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * One-to-one counterpart of queryAllFilePathMuchChatMessages.
	 */
	public List<ChatMessage> queryAllFilePathSingleChatMessages(String msgTableName, String
			domain, String keyword) {
		Dao dao = getDao(msgTableName, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().like("filePath", "%" + keyword + "%").and()
					.eq("type", Integer.valueOf(9)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns every non-deleted row of one message type, newest first.
	 */
	public List<ChatMessage> getAllFIleMuchChatMessage(String msgTableName, int msgType) {
		Dao dao = getDao(msgTableName);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().eq("type", Integer.valueOf(msgType)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * One-to-one counterpart of getAllFIleMuchChatMessage.
	 */
	public List<ChatMessage> getAllFIleSingleChatMessage(String msgTableName, String
			domain, int msgType) {
		Dao dao = getDao(msgTableName, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().eq("type", Integer.valueOf(msgType)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns the rows of types 2 and 6, filtered on isDelete, newest first.
	 */
	public List<ChatMessage> getAllPhotosMuchChatMessage(String msgTableName) {
		Dao dao = getDao(msgTableName);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().eq("type", Integer.valueOf(2)).or().eq("type",
					Integer.valueOf(6)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * One-to-one counterpart of getAllPhotosMuchChatMessage.
	 */
	public List<ChatMessage> getAllPhotosSingleChatMessage(String msgTableName, String
			domain) {
		Dao dao = getDao(msgTableName, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().eq("type", Integer.valueOf(2)).or().eq("type",
					Integer.valueOf(6)).and()
					.ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Rows with _id at or above id and needfire 0, highest _id first; deleted rows are included.
	 */
	public List<ChatMessage> getMuchChatMessagesForGEID(String FriendID, int id) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (id != 0) {
				builder.where().ge("_id", Integer.valueOf(id)).and().eq("needfire", 0);
			} else {
				builder.where().eq("needfire", 0);
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns a list holding at most the newest message whose type is not 10; deleted rows are not
	 * filtered out, and an empty table gives an empty list.
	 */
	public List<ChatMessage> getLastMuchChatMessages(String FriendID) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().ne("type", Integer.valueOf(10));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.limit(Long.valueOf(1L));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Passing null selects the domain-less table in the two-argument form.
	 */
	public List<ChatMessage> getLastChatByAllMessages(String FriendID) {
		return getLastChatByAllMessages(FriendID, null);
	}

	/**
	 * Returns a list holding at most the newest non-deleted message, choosing the table by whether
	 * domain is empty.
	 */
	public List<ChatMessage> getLastChatByAllMessages(String FriendID, String domain) {
		Dao dao = null;
		if (TextUtils.isEmpty(domain)) {
			dao = getDao(FriendID);
		} else {
			dao = getDao(FriendID, domain);
		}

		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.limit(Long.valueOf(1L));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Non-deleted rows with needfire 0 sent at or after timeSend, newest first; 0 drops the time
	 * bound.
	 */
	public List<ChatMessage> getMuchChatMessagesForGETimeSend(String FriendID, int
			timeSend) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().ge("timeSend", Integer.valueOf(timeSend)).and()
						.eq("needfire", Integer.valueOf(0))
						.and().ne("isDelete",
						Integer.valueOf(1));
			} else {
				builder.where().eq("needfire", Integer.valueOf(0)).and()
						.ne("isDelete", Integer.valueOf(1));
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Domain-less counterpart of getSingleChatMessagesForLTID.
	 */
	public List<ChatMessage> getMuchChatMessagesForLTID(String FriendID, int id, long
			limitNum) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (id != 0) {
				builder.where().lt("_id", Integer.valueOf(id)).and().eq("needfire", 0)
						.and().ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().eq("needfire", Integer.valueOf(0)).and()
						.ne("isDelete", Integer.valueOf(1));
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(limitNum));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Same paging and boundary widening as getSingleChatMessageForLTTimeSend, with offset acting
	 * as the page size.
	 */
	public List<ChatMessage> getMuchChatMessageForLTTimeSend(String FriendID, int
			fromId, long offset) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> chatLists = null;

		try {
			if (fromId != 0) {
				builder.where().lt("timeSend", Integer.valueOf(fromId)).and().eq("needfire",
						0).and()
						.ne("isDelete", 1);
			} else {
				builder.where().eq("needfire", 0).and().ne("isDelete", 1);
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(offset));
			builder.distinct();
			chatLists = dao.query(builder.prepare());
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		try {
			if ((chatLists != null) && (chatLists.size() == offset)) {
				int timeTmp = chatLists.get((int) (offset - 1L)).getTimeSend();
				QueryBuilder<ChatMessage, Integer> builder2 = dao.queryBuilder();
				builder2.where().eq("timeSend", Integer.valueOf(timeTmp)).and()
						.eq("needfire", Integer.valueOf(0))
						.and().ne("isDelete",
						Integer.valueOf(1));
				builder2.distinct();
				List<ChatMessage> chatLists2 = dao.query(builder2.prepare());
				if ((chatLists2 != null) && (chatLists2.size() > 0)) {
					Iterator<ChatMessage> iterator = chatLists.iterator();
					while (iterator.hasNext()) {
						ChatMessage chatMessage = iterator.next();
						if (chatMessage.getTimeSend() == timeTmp) {
							Applog.systemOut(
									"-------去掉临时消息----" + " " + chatMessage.get_id() + " " + chatMessage.getContent());
							iterator.remove();
						}
					}
					chatLists.addAll(chatLists2);
				}
			}
		} catch (Exception e) {
			LogFinalUtils.logForException(e);
		}
		return chatLists;
	}

	/**
	 * Like the paged one-to-one query, but with timeSend 0 only rows with non-null content are
	 * returned; pageIndex is again a row offset.
	 */
	public List<ChatMessage> getMuchChatMessages(String FriendID, int timeSend, int
			pageIndex, int pageSize) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().le("timeSend", Integer.valueOf(timeSend)).and()
						.eq("needfire", Integer.valueOf(0));
			} else {
				builder.where().isNotNull("content").and().eq("needfire", Integer.valueOf(0));
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.limit(Long.valueOf(pageSize));
			builder.offset(pageIndex);
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * SMS paging by _id: up to offset non-deleted rows with needfire 0 below fromId, highest _id
	 * first.
	 */
	public List<ChatMessage> getSmsChatMessageForLTID(String FriendID, int fromId, long
			offset) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (fromId != 0) {
				builder.where().lt("_id", Integer.valueOf(fromId)).and().eq("needfire", 0)
						.and().ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().eq("needfire", Integer.valueOf(0)).and()
						.ne("isDelete", Integer.valueOf(1));
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(offset));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns up to pageSize SMS rows sent strictly before timeSend with needfire 0, newest first.
	 */
	public List<ChatMessage> getSmsChatMessages(String FriendID, int timeSend, int
			pageSize) {
		FriendID = FriendID.replace("+", "_");
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().lt("timeSend", Integer.valueOf(timeSend)).and()
						.eq("needfire", Integer.valueOf(0));
			} else {
				// With timeSend 0 the needfire filter is dropped and only rows with non-null
				// content are kept.
				builder.where().isNotNull("content");
			}
			builder.orderBy("timeSend", Boolean.valueOf(false));
			builder.limit(Long.valueOf(pageSize));
			builder.offset(Long.valueOf(0L));
			builder.distinct();
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * All non-deleted SMS rows sent before timeSend, or all of them when timeSend is 0, in no set
	 * order.
	 */
	public List<ChatMessage> getAllSmsChatMessage(String FriendID, int timeSend) {
		FriendID = FriendID.replace("+", "_");
		Dao<ChatMessage, Integer> dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().lt("timeSend", Integer.valueOf(timeSend)).and()
						.ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().ne("isDelete", Integer.valueOf(1));
			}
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns non-deleted rows with needfire 1, limited to those sent after timeSend when it is
	 * not 0.
	 */
	public List<ChatMessage> getMuchFireChatMessages(String FriendID, int timeSend) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			Where<ChatMessage, Integer> where = builder.where();
			// The optional condition ends with and(), so the needfire test that follows is joined
			// to it; with timeSend 0 the where starts directly at needfire.
			if (timeSend != 0) {
				where.gt("timeSend", Integer.valueOf(timeSend)).and();
			}
			where.eq("needfire", Integer.valueOf(1)).and().ne("isDelete",
					Integer.valueOf(1));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * All non-deleted rows sent before timeSend, or all of them when timeSend is 0, in no set
	 * order.
	 */
	public List<ChatMessage> getMuchChatMessages(String FriendID, int timeSend) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			if (timeSend != 0) {
				builder.where().lt("timeSend", Integer.valueOf(timeSend)).and()
						.ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().ne("isDelete", Integer.valueOf(1));
			}
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Non-deleted rows sent strictly before timeSend; there is no special case for 0, which
	 * therefore matches only negative times.
	 */
	public List<ChatMessage> getSingleChatMessages(String FriendID, String domain, int
			timeSend) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;

		try {
			builder.where().lt("timeSend", Integer.valueOf(timeSend)).and()
					.ne("isDelete", Integer.valueOf(1));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Non-deleted rows from one sender with timeSend in (beginTimeSend, endTimeSend]: 100 and 200
	 * include 200 but not 100.
	 */
	public List<ChatMessage> getSingleChatMessages(String FriendID, String domain, String
			fromUserId, int beginTimeSend, int endTimeSend) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;

		try {
			builder.where().gt("timeSend", Integer.valueOf(beginTimeSend)).and()
					.le("timeSend", Integer.valueOf(endTimeSend)).and().eq("fromUserId", fromUserId)
					.and().ne("isDelete", Integer.valueOf(1));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Same time window and sender filter on the table chosen by jid, with groupId matched against
	 * fromUserId.
	 */
	public List<ChatMessage> getMuchChatMessages(String jid, String groupId, int
			beginTimeSend, int endTimeSend) {
		Dao dao = getDao(jid);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;

		try {
			builder.where().gt("timeSend", Integer.valueOf(beginTimeSend)).and()
					.le("timeSend", Integer.valueOf(endTimeSend)).and().eq("fromUserId", groupId)
					.and().ne("isDelete", Integer.valueOf(1));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Returns the non-deleted row with this packetId, highest _id first; an empty packetId instead
	 * returns the newest non-deleted row, and a null packetId fails inside the try and yields
	 * null.
	 */
	public ChatMessage getSingleMessage(String FriendID, String domain, String packetId) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;
		try {
			if (!packetId.equals("")) {
				builder.where().eq("packetId", packetId).and()
						.ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().ne("isDelete", Integer.valueOf(1));
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(1L));
			builder.offset(0L);
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Domain-less counterpart of getSingleMessage.
	 */
	public ChatMessage getMuchMessage(String FriendID, String packetId) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;
		try {
			if (!packetId.equals("")) {
				builder.where().eq("packetId", packetId).and()
						.ne("isDelete", Integer.valueOf(1));
			} else {
				builder.where().ne("isDelete", Integer.valueOf(1));
			}
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(1L));
			builder.offset(0L);
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Returns the row with this packetId with the highest _id, including deleted rows.
	 */
	public ChatMessage getGroupMessageRead(String FriendID, String packetId) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		ChatMessage message = null;
		try {
			builder.where().eq("packetId", packetId);
			builder.orderBy("_id", Boolean.valueOf(false));
			builder.limit(Long.valueOf(1L));
			builder.offset(0L);
			message = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return message;
	}

	/**
	 * Drops the one-to-one table and clears its search entries.
	 */
	public void deleteSingleMessageTable(String FriendID, String domain) {
		// Resolves the domain the same way getDao does, so the name built here matches the table
		// getDao created.
		if (TextUtils.isEmpty(domain) || domain.equals("null")) {
			domain = ModuleDatabaseManager.databaseUserConfig.ibcDomain;
		}
		if (!TextUtils.isEmpty(domain)) {
			String[] ibcstr = domain.split("[.]");
			domain = ibcstr[0];
		}
		String tablename = "msg_" + ModuleDatabaseManager.databaseUserConfig.userId + FriendID + "_" + domain;
		// The cached Dao is removed first so a later getDao rebuilds it and recreates the table
		// instead of using a Dao for a dropped table.
		if (this.mDaoMap.containsKey(tablename)) {
			this.mDaoMap.remove(tablename);
		}
		if
				(SQLiteRawUtil.isTableExist(this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tablename)) {
			SQLiteRawUtil.dropTable(
					this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tablename);
		}
		// Runs even when the table did not exist, so search entries are cleared in every case.
		SearchDao.getInstance().deleteTableMsg(FriendID);
	}

	/**
	 * Only evicts a cached Dao; the key must be the full table name and the table itself is left
	 * in place.
	 */
	public void removeTablename(String tablename) {
		if (this.mDaoMap.containsKey(tablename)) {
			this.mDaoMap.remove(tablename);
		}
	}

	/**
	 * Drops the domain-less table, evicting its cached Dao first, then clears its search entries
	 * and its receipt table.
	 */
	public void deleteMuchMessageTable(String FriendID) {
		Applog.systemOut(TAG + " deleteMuchMessageTable friendId:" + FriendID);
		Applog.info(TAG + " deleteMuchMessageTable friendId:" + FriendID);
		String tablename = "msg_" + ModuleDatabaseManager.databaseUserConfig.userId + FriendID;
		if (this.mDaoMap.containsKey(tablename)) {
			this.mDaoMap.remove(tablename);
		}
		if
				(SQLiteRawUtil.isTableExist(this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tablename)) {
			SQLiteRawUtil.dropTable(
					this.mHelper.getWritableDatabase(ModuleDatabaseManager.databaseUserConfig.dbPassword), tablename);
		}
		SearchDao.getInstance().deleteTableMsg(FriendID);
		ReceiptMessageDao.getInstance().deleteReceiptMessageTable(FriendID);
	}

	/**
	 * Sets fromUserName on every row sent by userselfID, including deleted ones.
	 */
	public void updateSingleNickName(String FriendID, String userselfID, String nickname,
	                                 String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.where().eq("fromUserId", userselfID);
			builder.updateColumnValue("fromUserName", nickname);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateSingleNickName, matching fromUserId against userDomain.
	 */
	public void updateMuchNickName(String FriendID, String userDomain, String nickname) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.where().eq("fromUserId", userDomain);
			builder.updateColumnValue("fromUserName", nickname);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Returns fromUserName of the first non-deleted row from domainuser; no matching row or no Dao
	 * ends in a caught exception and null.
	 */
	public String getSingleNickName(String FriendID, String domainuser, String domain) {
		Dao dao = getDao(FriendID, domain);
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().eq("fromUserId", domainuser).and()
					.ne("isDelete", Integer.valueOf(1));
			ChatMessage message = (ChatMessage) dao.queryForFirst(builder.prepare());
			return message.getFromUserName();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return null;
	}

	/**
	 * Domain-less counterpart of getSingleNickName.
	 */
	public String getMuchNickName(String FriendID, String domainuser) {
		Dao dao = getDao(FriendID);
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().eq("fromUserId", domainuser).and()
					.ne("isDelete", Integer.valueOf(1));
			ChatMessage message = (ChatMessage) dao.queryForFirst(builder.prepare());
			return message.getFromUserName();
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return null;
	}

	/**
	 * Same update as updateMuchNickName, but a failure is only printed, not sent to LogFinalUtils.
	 */
	public void updateNickName(String FriendID, String userselfID, String nickname) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.where().eq("fromUserId", userselfID);
			builder.updateColumnValue("fromUserName", nickname);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft-deletes rows with timeSend strictly between the two bounds; with 100 and 200 neither
	 * endpoint is touched, and the search index is not updated.
	 */
	public void deleteSingleMessage(String FriendID, String domain, int beginTimeSend, int
			endTimeSend) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return;
		}
		try {
			UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("isDelete", Integer.valueOf(1));
			updateBuilder.where().gt("timeSend", Integer.valueOf(beginTimeSend)).and()
					.lt("timeSend", Integer.valueOf(endTimeSend));
			dao.update(updateBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same strict-range soft delete applied to the domain-less table.
	 */
	public void deleteMuchMessage(String FriendID, String domain, int beginTimeSend, int
			endTimeSend) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		try {
			UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
			updateBuilder.updateColumnValue("isDelete", Integer.valueOf(1));
			updateBuilder.where().gt("timeSend", Integer.valueOf(beginTimeSend)).and()
					.lt("timeSend", Integer.valueOf(endTimeSend));
			dao.update(updateBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All non-deleted one-to-one rows, newest first.
	 */
	public List<ChatMessage> getAllSingleChatMessages(String FriendID, String domain) {
		Dao dao = getDao(FriendID, domain);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * All non-deleted domain-less rows, newest first.
	 */
	public List<ChatMessage> getAllMuchChatMessages(String FriendID) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return null;
		}
		QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
		List<ChatMessage> list = null;
		try {
			builder.where().ne("isDelete", Integer.valueOf(1));
			builder.orderBy("timeSend", Boolean.valueOf(false));
			list = dao.query(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}

	/**
	 * Sets isSend on rows with this packetId in the one-to-one table.
	 */
	public void updateChatMessageIsSend(String FriendID, String packetId, int isSend,
	                                    String domainstr) {
		Dao dao = getDao(FriendID, domainstr);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("isSend", Integer.valueOf(isSend));
			builder.where().eq("packetId", packetId);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Domain-less counterpart of updateChatMessageIsSend.
	 */
	public void updateGroupMessageIsSend(String FriendID, String packetId, int isSend) {
		Dao dao = getDao(FriendID);
		if (dao == null) {
			return;
		}
		UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
		try {
			builder.updateColumnValue("isSend", Integer.valueOf(isSend));
			builder.where().eq("packetId", packetId);
			dao.update(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
	}

	/**
	 * Returns a non-deleted type 10 row whose content contains keyword; with no ordering, which
	 * match comes first is not fixed by the query.
	 */
	public ChatMessage queryFirstMessageByTip(String FriendID, String domain, String
			keyword) {
		Dao dao = null;
		if (!TextUtils.isEmpty(domain)) {
			dao = getDao(FriendID, domain);
		} else {
			dao = getDao(FriendID);
		}
		if (dao == null) {
			return null;
		}
		QueryBuilder builder = dao.queryBuilder();
		ChatMessage list = null;
		try {
			builder.where().like("content", "%" + keyword + "%").and()
					.eq("type", Integer.valueOf(10)).and()
					.ne("isDelete", Integer.valueOf(1));
			list = (ChatMessage) dao.queryForFirst(builder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
			LogFinalUtils.logForException(e);
		}
		return list;
	}
}
