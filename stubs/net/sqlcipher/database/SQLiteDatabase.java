// Stand-in for SQLCipher (net.sqlcipher), whose native library can't load on a JVM. It hands on to
// android.database.sqlite; passwords are accepted but NO encryption is done.
package net.sqlcipher.database;

import android.database.Cursor;

import net.sqlcipher.SQLException;

/**
 * A database handle wrapping a plain android.database.sqlite.SQLiteDatabase. SQL errors come out
 * as net.sqlcipher.SQLException.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase delegate;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate is null");
        }
        this.delegate = delegate;
    }

    /** The wrapped Android database. */
    public android.database.sqlite.SQLiteDatabase getDelegate() {
        return delegate;
    }

    public void execSQL(String sql) throws SQLException {
        try {
            delegate.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        try {
            delegate.execSQL(sql, bindArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return delegate.rawQuery(sql, selectionArgs);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
