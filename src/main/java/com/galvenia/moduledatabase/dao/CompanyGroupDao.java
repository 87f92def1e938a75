/*
 * A lazily created singleton wrapping an ORMLite Dao for CompanyGroup rows, taken from DBManager's
 * helper. Each method checks that the Dao was obtained. SQLExceptions are logged through
 * LogFinalUtils rather than thrown, so failures show up as no-ops or empty lists. The lookups by
 * id and by parent id share one equality query. The list save runs each row's createOrUpdate
 * inside one transaction.
 */
package com.galvenia.moduledatabase.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.moduledatabase.databean.CompanyGroup;
import com.galvenia.moduledatabase.utils.DBManager;
import com.galvenia.moduledatabase.utils.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Departments of the company directory, keyed by group id.
 */
public class CompanyGroupDao {

    /**
     * close() resets this to null, after which getInstance builds a new instance from the current
     * DBManager helper.
     */
    private static CompanyGroupDao instance;

    private SQLiteHelper mHelper;
    private Dao<CompanyGroup, String> companyGroupDao;

    private CompanyGroupDao() {
        mHelper = DBManager.getInstance().getDbHelper();
        try {
            // If getDao fails, the field stays null, and every method then returns early or
            // returns an empty list.
            companyGroupDao = mHelper.getDao(CompanyGroup.class);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public static final CompanyGroupDao getInstance() {
        if (instance == null) {
            // The lock is taken only while no instance exists; the second check stops two threads
            // from each building one.
            synchronized (CompanyGroupDao.class) {
                if (instance == null) {
                    instance = new CompanyGroupDao();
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

    public void createOrUpdate(CompanyGroup group) {
        if (group == null || companyGroupDao == null) {
            return;
        }
        try {
            companyGroupDao.createOrUpdate(group);
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public void createOrUpdate(final List<CompanyGroup> groups) {
        if (groups == null || companyGroupDao == null) {
            return;
        }
        try {
            // The inner createOrUpdate catches its own SQLException, so a failing row is only
            // logged. The call does not throw, the transaction is not rolled back, and the
            // remaining rows are still saved.
            TransactionManager.callInTransaction(mHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() {
                    for (CompanyGroup group : groups) {
                        createOrUpdate(group);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    public void deleteAllCompanyGroup() {
        if (companyGroupDao == null) {
            return;
        }
        try {
            // A delete builder with no where clause removes every row of the table.
            companyGroupDao.deleteBuilder().delete();
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
    }

    /**
     * The child groups of the group with this id.
     */
    public List<CompanyGroup> getCompanyGroup(String id) {
        return getCompanyGroupByParentID(id);
    }

    /**
     * The group with this id, as a list of at most one.
     */
    public List<CompanyGroup> getCompanyGroupByID(String id) {
        return queryEq("id", id);
    }

    public List<CompanyGroup> getCompanyGroupByParentID(String parentId) {
        return queryEq("parent_group_id", parentId);
    }

    private List<CompanyGroup> queryEq(String column, String value) {
        if (companyGroupDao == null) {
            return new ArrayList<>();
        }
        try {
            QueryBuilder<CompanyGroup, String> builder = companyGroupDao.queryBuilder();
            // SelectArg passes the value as a bound argument rather than as text inside the SQL.
            builder.where().eq(column, new SelectArg(value));
            return companyGroupDao.query(builder.prepare());
        } catch (SQLException e) {
            LogFinalUtils.logForException(e);
        }
        // An empty list on failure, so callers see an error the same way as no matches.
        return new ArrayList<>();
    }
}
