// Stand-in for ormlite-sqlcipher's DatabaseTableConfigUtil (com.j256.ormlite.sqlcipher.android), not served from Maven Central;
// it hands on to ormlite-core's DatabaseTableConfig, which reads the class's annotations the same way.
package com.j256.ormlite.sqlcipher.android;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/** Builds a table configuration from an annotated class. */
public class DatabaseTableConfigUtil {
    private DatabaseTableConfigUtil() {
    }

    public static <T> DatabaseTableConfig<T> fromClass(ConnectionSource connectionSource, Class<T> clazz)
            throws SQLException {
        return DatabaseTableConfig.fromClass(connectionSource, clazz);
    }
}
