/*
 * Gives the rest of the app one shared access point to the CompanyUser table through an ORMLite
 * Dao. Each query, count, save and delete first checks that the Dao exists; it is left null when
 * getDao fails in the constructor, and the method then returns an empty list or 0, or does
 * nothing. A SQLException is logged through LogFinalUtils and gives the same empty result, so a
 * caller cannot tell a failure from an empty table. Every filter value is bound through SelectArg
 * rather than written into the SQL. The list overload of createOrUpdate runs the single-row one
 * inside a transaction on the helper's connection source.
 */
package com.galvenia.moduledatabase.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.databean.CompanyUser;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Members of the company directory; parent_group_id is the department, user the telephone and
 * tigase_id the IM user id.
 */
public class CompanyUserDao {

    /**
     * Marked volatile so that the unlocked first check in getInstance never sees a reference to a
     * half-built instance.
     */
    private static volatile CompanyUserDao instance;

    private SQLiteHelper mHelper;
    private Dao<CompanyUser, Integer> companyUserDao;

    private CompanyUserDao() {
        // The helper is read once here, and this instance keeps using it until close() drops the
        // singleton.
        mHelper = DBManager.getInstance().getDbHelper();
        try {
            companyUserDao = mHelper.getDao(CompanyUser.class);
        } catch (SQLException e) {
            // After a failure companyUserDao stays null, and every method below then falls back to
            // its empty result.
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing callers from both building one.
     */
    public static final CompanyUserDao getInstance() {
        if (instance == null) {
            synchronized (CompanyUserDao.class) {
                if (instance == null) {
                    instance = new CompanyUserDao();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton; DBManager calls it when the database is closed.
     */
    public static void close() {
        // This only clears the reference; the next getInstance builds a fresh Dao from the helper
        // DBManager holds at that time.
        instance = null;
    }

    /**
     * Every member, in the order stored.
     */
    public List<CompanyUser> getAllCompanyUser() {
        if (companyUserDao == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<CompanyUser, Integer> builder = companyUserDao.queryBuilder();
            builder.orderBy("_id", true);
            return companyUserDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Every member of the department groupId.
     */
    public List<CompanyUser> getCompanyUser(String groupId) {
        // With offset 0 and rows -1, the paging condition in getPageCompanyUsers is false, so no
        // LIMIT or OFFSET is added and every row of the group comes back.
        return getPageCompanyUsers(groupId, 0, -1);
    }

    /**
     * rows members of the department groupId from offset on, in the order stored; all from
     * offset on when rows is negative.
     */
    public List<CompanyUser> getPageCompanyUsers(String groupId, long offset, int rows) {
        if (companyUserDao == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<CompanyUser, Integer> builder = companyUserDao.queryBuilder();
            builder.where().eq("parent_group_id", new SelectArg(groupId));
            builder.orderBy("_id", true);
            // LIMIT and OFFSET are added only when paging is asked for. For example, offset 20 and
            // rows 10 give LIMIT 10 OFFSET 20. Offset 5 with rows -1 gives LIMIT -1 OFFSET 5,
            // which SQLite reads as no upper bound, so every row from the sixth on comes back.
            // SQLite needs a LIMIT before an OFFSET, which is why a limit is set even then.
            if (rows >= 0 || offset != 0) {
                builder.limit(rows >= 0 ? (long) rows : -1L);
                builder.offset(offset);
            }
            return companyUserDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Counts the rows whose parent_group_id equals groupId, with the same filter
     * getPageCompanyUsers uses, so a caller can size its pages from it; returns 0 on failure.
     */
    public long getTotalCompanyUsers(String groupId) {
        if (companyUserDao == null) {
            return 0;
        }
        try {
            QueryBuilder<CompanyUser, Integer> builder = companyUserDao.queryBuilder();
            builder.where().eq("parent_group_id", new SelectArg(groupId));
            return builder.countOf();
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return 0;
    }

    /**
     * The member entries (one per department) of the IM user userId.
     */
    public List<CompanyUser> getCompanyUsersFromId(String userId) {
        return queryEq("tigase_id", userId);
    }

    /**
     * The member entries (one per department) with this telephone.
     */
    public List<CompanyUser> getCompanyUsersFromPhone(String phone) {
        return queryEq("user", phone);
    }

    /**
     * No ordering is set, so the rows come back in whatever order the database returns them.
     */
    private List<CompanyUser> queryEq(String column, String value) {
        if (companyUserDao == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<CompanyUser, Integer> builder = companyUserDao.queryBuilder();
            builder.where().eq(column, new SelectArg(value));
            return companyUserDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        return new ArrayList<>();
    }

    /**
     * ORMLite's createOrUpdate inserts when no row has this object's id and otherwise updates that
     * row; a null user is ignored.
     */
    public void createOrUpdate(CompanyUser user) {
        if (user == null || companyUserDao == null) {
            return;
        }
        try {
            companyUserDao.createOrUpdate(user);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * Null elements are skipped by the single-row overload. That overload catches its own
     * SQLException, so one failing row is only logged: the transaction still commits the other
     * rows.
     */
    public void createOrUpdate(final List<CompanyUser> users) {
        if (users == null || companyUserDao == null) {
            return;
        }
        try {
            TransactionManager.callInTransaction(mHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    for (CompanyUser user : users) {
                        createOrUpdate(user);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // Reached only when the transaction itself fails, for example while it begins or
            // commits, not when a single row fails.
            LogFinalUtils.logForException(e);
        }
    }

    public void deleteAllCompanyUsers() {
        if (companyUserDao == null) {
            return;
        }
        try {
            // The delete builder has no where clause, so every row in the table is removed.
            companyUserDao.deleteBuilder().delete();
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * The name CompanyDataLoader calls; the same as deleteAllCompanyUsers.
     */
    public void deletedeleteAllCompanyUsers() {
        deleteAllCompanyUsers();
    }
}
