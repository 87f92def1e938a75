/*
 * Provides ORMLite's standard create, query, update and delete operations for ChatMessage rows
 * with Integer ids, using the connection source and table configuration the caller supplies.
 */
package com.galvenia.moduledatabase.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.galvenia.moduledatabase.databean.ChatMessage;

import java.sql.SQLException;

public class ChatMessageDaoImpl extends BaseDaoImpl<ChatMessage, Integer> {


        public ChatMessageDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ChatMessage> tableConfig)
                throws SQLException {
            super(connectionSource, tableConfig);
        }


	
}
