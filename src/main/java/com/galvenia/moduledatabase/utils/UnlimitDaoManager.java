package com.galvenia.moduledatabase.utils;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * Builds a DAO for one table config without going through ORMLite's DaoManager, whose cache would
 * keep a DAO for every per-conversation table ever opened. A daoClass named in the bean's
 * DatabaseTable annotation is honoured; it must have a (ConnectionSource, DatabaseTableConfig)
 * constructor.
 */
public class UnlimitDaoManager {

    @SuppressWarnings("unchecked")
    public static <T, ID> Dao<T, ID> createDao(ConnectionSource connectionSource, DatabaseTableConfig<T> tableConfig)
            throws SQLException {
        DatabaseTable databaseTable = tableConfig.getDataClass().getAnnotation(DatabaseTable.class);
        if (databaseTable == null || databaseTable.daoClass() == Void.class
                || databaseTable.daoClass() == BaseDaoImpl.class) {
            return new BaseDaoImpl<T, ID>(connectionSource, tableConfig) {
            };
        }
        try {
            Constructor<?> constructor = databaseTable.daoClass().getConstructor(ConnectionSource.class,
                    DatabaseTableConfig.class);
            return (Dao<T, ID>) constructor.newInstance(connectionSource, tableConfig);
        } catch (Exception e) {
            throw new SQLException("Could not create " + databaseTable.daoClass() + " for " + tableConfig.getTableName(), e);
        }
    }
}
