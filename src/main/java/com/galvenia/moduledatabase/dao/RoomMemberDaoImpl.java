/*
 * ORMLite DAO for RoomMember rows, constructed from an explicit table config so the table name can
 * be set at runtime; adds nothing to BaseDaoImpl.
 */
package com.galvenia.moduledatabase.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.moduledatabase.databean.RoomMember;

import java.sql.SQLException;

public class RoomMemberDaoImpl extends BaseDaoImpl<RoomMember, Integer> {
    public RoomMemberDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<RoomMember> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

}
