/*
 * ORMLite DAO for ReceiptMessage rows, built from a caller-supplied table config so the same
 * entity can be bound to a table name chosen at runtime.
 */
package com.galvenia.moduledatabase.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.moduledatabase.databean.ReceiptMessage;

import java.sql.SQLException;

public class ReceiptMessageDaoImpl extends BaseDaoImpl<ReceiptMessage, Integer> {

    public ReceiptMessageDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ReceiptMessage> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
